package com.renletro.reader;

/** 预设服务器 "host:port", 优先级越小越优先 */
class ReaderServerInfo {
	private final String host;
	private final int port;
	private int priority;

	ReaderServerInfo(String item) {
		int colon = item.lastIndexOf(':');
		host = item.substring(0, colon);
		port = Integer.parseInt(item.substring(colon + 1));
	}

	String host() {
		return host;
	}

	int port() {
		return port;
	}

	int priority() {
		return priority;
	}

	void priority(int priority) {
		this.priority = priority;
	}
}
