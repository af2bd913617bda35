/*
 * Stand-in for the old Google Analytics SDK's dispatcher. Nothing is queued, so dispatch sends
 * nothing.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void dispatch() {
	}
}
