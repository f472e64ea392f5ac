/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal), a library no registry serves: real HTTP with
 * HttpURLConnection on a worker thread, AjaxCallBack called on the main thread.
 * Setting: the JVM system property "afinal.server" (for example http://127.0.0.1:8080) sends every
 * request to that server, keeping the URL's path and query; when it is unset the URL is used as
 * written.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		send("GET", url, null, null, callBack);
	}

	public void post(String url, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, new AjaxParams(), null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		send("POST", url, params, null, callBack);
	}

	/** Saves the body to target, reporting progress through onLoading, then gives the File. */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		send("GET", url, null, new File(target), callBack);
	}

	/** The URL the request really goes to: see the setting at the top of this file. */
	static String target(String url) {
		String server = System.getProperty("afinal.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		URI uri = URI.create(url);
		String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
		return server + uri.getRawPath() + query;
	}

	@SuppressWarnings("unchecked")
	private void send(final String method, final String url, final AjaxParams params, final File file,
			AjaxCallBack<? extends Object> cb) {
		final AjaxCallBack<Object> callBack = (AjaxCallBack<Object>) cb;
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final Object result = request(method, url, params, file, callBack, main);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final HttpError e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.code, e.getMessage());
						}
					});
				} catch (final IOException | RuntimeException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}

	private Object request(String method, String url, AjaxParams params, File file,
			final AjaxCallBack<Object> callBack, Handler main) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(target(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod(method);
		if (params != null) {
			byte[] body = params.getParamString().getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = conn.getResponseCode();
		if (code >= 300) {
			conn.disconnect();
			throw new HttpError(code, conn.getResponseMessage());
		}
		final long count = conn.getContentLengthLong();
		InputStream in = conn.getInputStream();
		OutputStream out = file == null ? new ByteArrayOutputStream() : new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				current += n;
				if (file != null) {
					final long done = current;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(count, done);
						}
					});
				}
			}
		} finally {
			in.close();
			out.close();
			conn.disconnect();
		}
		return file == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : file;
	}

	private static class HttpError extends IOException {
		final int code;

		HttpError(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
