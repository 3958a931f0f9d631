package com.renletro.reader;

import static org.junit.Assert.*;

import android.content.Context;

import com.lanrolio.sfzr.SfzrExample;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServerCheckThreadTest {
	final Context app = RuntimeEnvironment.getApplication();

	static String log(int i) {
		return ShadowLog.getLogsForTag(ReaderManagerService.TAG).get(i).msg;
	}

	@Test
	public void failedServerGivesWayAndRoundTripBecomesPriority() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ReaderServerStandIn echo = new ReaderServerStandIn();
		echo.start();
		app.getSharedPreferences("sunrise", 0).edit()
				.putString("servers", "127.0.0.1:" + closed.getLocalPort() + ",127.0.0.1:" + echo.port()).commit();
		ReaderManagerService service = new ReaderManagerService(app);
		SfzrExample.await(() -> ShadowLog.getLogsForTag(ReaderManagerService.TAG).size() > 1);
		assertEquals("检查失败", log(1));
		ReaderServerInfo server = service.serverManager.preferServer();
		assertEquals(Integer.MAX_VALUE, service.serverManager.servers.get(0).priority());
		assertEquals(echo.port(), server.port());
		new ServerCheckThread(service).run();
		assertEquals("检查成功:" + server.priority(), log(4));
	}

	@Test
	public void noSettingChecksNothing() {
		ReaderManagerService service = new ReaderManagerService(app);
		assertNull(service.serverManager);
		new ServerCheckThread(service).run();
		assertTrue(ShadowLog.getLogsForTag(ReaderManagerService.TAG).isEmpty());
	}
}
