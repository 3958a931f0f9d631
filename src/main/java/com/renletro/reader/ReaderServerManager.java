package com.renletro.reader;

import java.util.ArrayList;
import java.util.List;

class ReaderServerManager {
	final List<ReaderServerInfo> servers = new ArrayList<>();

	ReaderServerManager(String[] items) {
		for (String item : items) {
			servers.add(new ReaderServerInfo(item));
		}
	}

	/** 优先级最小的服务器, 相同取先列出的, 没有为 null */
	ReaderServerInfo preferServer() {
		ReaderServerInfo best = null;
		for (ReaderServerInfo server : servers) {
			if (best == null || server.priority() < best.priority()) {
				best = server;
			}
		}
		return best;
	}
}
