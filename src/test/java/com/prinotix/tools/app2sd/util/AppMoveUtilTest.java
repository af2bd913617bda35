/*
 * Exercises AppMoveUtil's static helpers under Robolectric. Package enabling and disabling is
 * checked through the commands the stub root shell writes to the file named by STUB_LOG. Install
 * checks, PATH lookup and free-space readings are checked against state set up by the PhoneStart
 * helpers.
 */
package com.prinotix.tools.app2sd.util;

import static com.prinotix.tools.app2sd.PhoneStart.installApp;
import static com.prinotix.tools.app2sd.PhoneStart.setFreeKb;
import static com.prinotix.tools.app2sd.activity.App2SDProgressActivityTest.stubLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppMoveUtilTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void enablesAndDisablesAPackageThroughTheRootShell() throws Exception {
		// Without this delete, a matching pm line left in the file would let the contains checks
		// pass even if these calls sent nothing.
		new File(System.getenv("STUB_LOG")).delete(); // requests of earlier runs
		// In both helpers, false produces "pm disable" and true produces "pm enable".
		AppMoveUtil.controlAutoApp(mContext, "com.example.auto", false);
		AppMoveUtil.controlKillApp(mContext, "com.example.kill", true);
		assertTrue(stubLog().contains("pm disable com.example.auto\n"));
		assertTrue(stubLog().contains("pm enable com.example.kill\n"));
	}

	@Test
	public void tellsWhetherAPackageIsInstalled() throws Exception {
		installApp("com.example.here", "Here", "auto", false, 1);
		assertTrue(AppMoveUtil.isInstalled(mContext, "com.example.here"));
		assertFalse(AppMoveUtil.isInstalled(mContext, "com.example.gone"));
	}

	@Test
	public void findsACommandOnThePath() {
		// searchPath returns the directory holding the command, not the full path, and returns
		// null when no PATH entry has it.
		String dir = AppMoveUtil.searchPath("app_process");
		assertTrue(new File(dir, "app_process").isFile());
		assertNull(AppMoveUtil.searchPath("no-such-command"));
		assertTrue(AppMoveUtil.findLinuxCmd("pm"));
		assertFalse(AppMoveUtil.findLinuxCmd("no-such-command"));
	}

	@Test
	public void readsFreeSpaceInKb() {
		setFreeKb(Environment.getExternalStorageDirectory(), 4000);
		setFreeKb(Environment.getDataDirectory(), 8000);
		// The key "external" reads the external storage directory, "internal" reads the data
		// directory, and any other key gives 0.
		assertEquals(4000, AppMoveUtil.getDataDirect(mContext, "external"));
		assertEquals(8000, AppMoveUtil.getDataDirect(mContext, "internal"));
		assertEquals(0, AppMoveUtil.getDataDirect(mContext, "elsewhere"));
	}
}
