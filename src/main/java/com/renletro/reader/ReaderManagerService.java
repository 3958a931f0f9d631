package com.renletro.reader;

import android.content.Context;

import com.renletro.message.Message2;

import java.io.IOException;
import java.net.Socket;

public class ReaderManagerService {
	public static final String TAG = "ReaderManagerService";

	ReaderServerManager serverManager;

	/** 服务器来自设置 "sunrise" 的 "servers"; 随即开始预设服务器检测 */
	public ReaderManagerService(Context context) {
		String servers = context.getSharedPreferences("sunrise", Context.MODE_PRIVATE).getString("servers", null);
		if (servers != null) {
			serverManager = new ReaderServerManager(servers.split(","));
		}
		new ServerCheckThread(this).start();
	}

	Message2 send(Message2 m, String host, int port) throws IOException {
		try (Socket socket = new Socket(host, port)) {
			m.write(socket.getOutputStream());
			return Message2.read(socket.getInputStream());
		}
	}
}
