/*
 * Starts crash reporting when the application is created, then obtains a RootShell on a background
 * thread and flushes analytics dispatch. The shell is kept in a volatile field that other
 * components read through the instance or static getter. Until that thread finishes, or if
 * startShell throws, both getters return null.
 */
package com.prinotix.tools.app2sd;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.google.analytics.tracking.android.GAServiceManager;
import com.prinotix.tools.app2sd.report.CrashReport;
import com.prinotix.tools.app2sd.util.RootShell;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class App2SDApplication extends Application {

	private final static String TAG = "App2SDApplication";

	/**
	 * Written once by the startup thread and read from other threads; volatile makes the written
	 * shell visible to them.
	 */
	private volatile RootShell mRootShell = null;

	@Override
	public void onCreate() {
		super.onCreate();

		CrashReport cr = new CrashReport();
		cr.start(this);
		// Acquire the root shell off the main thread, then flush analytics
		new Thread(new Runnable() {
			public void run() {
				try {
					mRootShell = RootShell.startShell();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (RootShell.RootDeniedException e) {
					e.printStackTrace();
				}
				GAServiceManager.getInstance().dispatch();
			}
		}).start();
	}

	public RootShell getRootProcess() {
		return mRootShell;
	}

	/**
	 * Returns null for a null context, or when the cast or lookup throws, for example when the
	 * application context is not an App2SDApplication.
	 */
	public static RootShell getRootProcess(Context context) {
		RootShell gShell = null;
		try {
			if (null != context) {
				App2SDApplication gapp = (App2SDApplication) context.getApplicationContext();
				gShell = gapp.getRootProcess();
			} else {
				gShell = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			gShell = null;
		}
		return gShell;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
