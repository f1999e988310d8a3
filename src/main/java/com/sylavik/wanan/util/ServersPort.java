/*
 * Lazily created single instance that exposes a fixed web base string and a fixed relative query
 * path ending in a question mark.
 */
package com.sylavik.wanan.util;

public class ServersPort {

	private static ServersPort mServersPort;

	public String port_serve_web = "http://203.0.113.2:8503/wisdomWanan/";

	public static ServersPort getInstance() {
		if (mServersPort == null) {
			mServersPort = new ServersPort();
		}
		return mServersPort;
	}

	// 获取 服务端口List 列表
	public String getServerList() {
		return "/app/qt/firstPageServer/listQuery?";
	}


}
