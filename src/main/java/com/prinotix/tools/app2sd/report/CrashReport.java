package com.prinotix.tools.app2sd.report;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes a crash log of each uncaught exception to external storage's LocalPath.LOG_DIR, then hands
 * the exception to the handler that was there before, so the app ends as it would have.
 */
public class CrashReport implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public void start(Context context) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			writeLog(thread, ex);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void writeLog(Thread thread, Throwable ex) throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory() + LocalPath.LOG_DIR);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return;
		}
		long now = System.currentTimeMillis();
		File log = File.createTempFile("crash-" + now + "-", ".log", dir);
		PrintWriter writer = new PrintWriter(new FileWriter(log));
		try {
			writer.println(new Date(now));
			writer.println("Thread: " + thread.getName());
			ex.printStackTrace(writer);
		} finally {
			writer.close();
		}
	}
}
