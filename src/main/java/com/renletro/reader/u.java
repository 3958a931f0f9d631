package com.renletro.reader;

import android.util.Log;

/** SDK 错误日志 */
public class u {
	public static void b(String msg) {
		Log.e("sunrise", msg);
	}
}
