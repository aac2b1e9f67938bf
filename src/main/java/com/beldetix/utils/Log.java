/*
 * Each static method writes to Logcat first and then passes a one-letter level to record. record
 * appends a timestamped line to the file only while TataImService.RECORD_LOG is true. It opens,
 * writes and closes the file on every call, and it is synchronized so that lines from several
 * threads in this process do not interleave.
 */
package com.beldetix.utils;

import android.os.Environment;

import com.beldetix.service.TataImService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Wraps android.util.Log. While TataImService.RECORD_LOG is set (preference "open_debug_log"),
 * each message is also appended to BeldeTix/beldetix_android.log on the external storage
 * (/sdcard), whose size TataImService checks when it starts.
 */
public class Log {
	/**
	 * Built once when the class loads, from the external storage path at that moment.
	 */
	private static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/BeldeTix/";
	private static final String LOG_FILE = "beldetix_android.log";

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
		record("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
		record("I", tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
		record("V", tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
		record("W", tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
		record("E", tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
		// Only the throwable's toString reaches the file, not its stack trace.
		record("E", tag, msg + " " + tr);
	}

	private static synchronized void record(String level, String tag, String msg) {
		if (!TataImService.RECORD_LOG) {
			return;
		}
		FileWriter writer = null;
		try {
			File dir = new File(LOG_DIR);
			dir.mkdirs();
			// true opens the file in append mode, so lines from earlier runs stay.
			writer = new FileWriter(new File(dir, LOG_FILE), true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			// the debug log is best effort
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
