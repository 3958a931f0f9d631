package com.renletro.reader;

import com.renletro.message.Message2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** Stand-in for the reader's server: on a loopback port it answers each frame by sending it back. */
public class ReaderServerStandIn extends Thread {
	private final ServerSocket server;

	public ReaderServerStandIn() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public int port() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		while (true) {
			try (Socket link = server.accept()) {
				Message2.read(link.getInputStream()).write(link.getOutputStream());
			} catch (IOException e) {
				return;
			}
		}
	}
}
