/*
 * Probes the service's preferred server by sending it a type-6 message stamped with the send time,
 * then records the measured milliseconds as the server's priority, or Integer.MAX_VALUE when
 * sending throws.
 */
package com.renletro.reader;

import com.renletro.message.Message2;
import java.util.Date;

class ServerCheckThread extends Thread {
	final ReaderManagerService service;

	ServerCheckThread(ReaderManagerService service) {
		this.service = service;
	}

	/**
	 * 构建消息，进行测试
	 */
	@Override
	public void run() {
		// With no server manager or no preferred server, the thread ends without probing or
		// changing any priority.
		if (this.service.serverManager != null) {
			ReaderServerInfo server = this.service.serverManager.preferServer();
			if (server != null) {
				Message2 m = new Message2();
				m.put("SEND_TIME", new Date().getTime());
				m.setType((byte) 6);
				try {
					// Timing starts before the log call, so logging time is counted in the round
					// trip.
					long start = System.currentTimeMillis();
					AppLog.info(ReaderManagerService.TAG, "正在进行预设服务器检测： "
							+ server.host() + ":" + server.port());
					this.service.send(m, server.host(), server.port());
					// round-trip time in milliseconds becomes the server's priority
					int roundTrip = (int) (System.currentTimeMillis() - start);
					server.priority(roundTrip);
					AppLog.info(ReaderManagerService.TAG, "检查成功:" + roundTrip);
				} catch (Exception e) {
					// Any exception, including one from logging, sets the largest int value as the
					// priority.
					server.priority(Integer.MAX_VALUE);
					AppLog.info(ReaderManagerService.TAG, "检查失败");
					AppLog.error(ReaderManagerService.TAG, e.getMessage());
				}
			}
		}
	}
}
