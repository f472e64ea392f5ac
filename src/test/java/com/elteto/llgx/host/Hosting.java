package com.elteto.llgx.host;

import shopstub.ShopServer;

/**
 * Points the app at a running shop server stand-in: the afinal stand-in's "afinal.server"
 * setting, and the JVM's HTTP proxy for universal-image-loader's own requests.
 */
public class Hosting {

	public static void pointAt(ShopServer server) {
		System.setProperty("afinal.server", server.url());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", server.url().replaceAll(".*:", ""));
	}
}
