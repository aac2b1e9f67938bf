/*
 * Crash logger used as a singleton. init stores the application context and the previous default
 * handler. uncaughtException formats the stack trace, adds the package and version when known,
 * logs the result and then passes the exception on. Without a previous handler, nothing further
 * happens after logging.
 */
package com.beldetix.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.beldetix.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's default uncaught-exception handler: it logs the crash through utils.Log (so it also
 * reaches the debug log file when that is on), then hands the exception on to the handler it
 * replaced.
 */
public class TataCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String THIS_FILE = "TataCrashHandler";

	private static TataCrashHandler mInstance = null;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private TataCrashHandler() {
	}

	public static TataCrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new TataCrashHandler();
		}
		return mInstance;
	}

	/**
	 * Remembers the current default handler to hand crashes on to. Every ActivityGroup calls this
	 * and then installs this handler, so once this handler is the default it is not taken as the
	 * one to hand on to.
	 */
	public void init(Context context) {
		// The application context: this singleton outlives the activity that calls init.
		mContext = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Printing into a StringWriter gives the whole trace, causes included, as one string for
		// the log.
		StringWriter trace = new StringWriter();
		PrintWriter writer = new PrintWriter(trace);
		ex.printStackTrace(writer);
		writer.close();
		Log.e(THIS_FILE, "uncaught exception in thread " + thread.getName() + getVersionInfo()
				+ "\n" + trace.toString());

		// Handing the exception on keeps the previous handler's behaviour once logging is done.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private String getVersionInfo() {
		// Before init there is no context, so no version is added.
		if (mContext == null) {
			return "";
		}
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			// Appended right after the thread name, as a comma followed by the package name and
			// versionName.
			return ", " + info.packageName + " " + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

}
