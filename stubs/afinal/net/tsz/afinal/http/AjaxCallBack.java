/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal), a library no registry serves: FinalHttp
 * calls these on the main thread; the app overrides the ones it needs.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: the whole length (-1 when unknown), current: the bytes received so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
