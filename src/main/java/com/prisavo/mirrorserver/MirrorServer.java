package com.prisavo.mirrorserver;

/**
 * The answer of the mirrorserver program: whether a mirror is usable, and its url.
 */
public class MirrorServer {
	private boolean isUseful = false;
	private String serverUrl = null;

	public MirrorServer(boolean isUseful, String serverUrl) {
		this.isUseful = isUseful;
		this.serverUrl = serverUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}
}
