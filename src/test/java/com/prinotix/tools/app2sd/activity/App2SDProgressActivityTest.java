/*
 * Runs moves end to end: pressMove clicks a row's Move button and captures the intent it starts,
 * runMove plays App2SDProgressActivity for that intent, and the file named by STUB_LOG records
 * each request the root shell received. Every test starts with a mounted card, 100000 KB free on
 * each side, two 1024 KB apps on the phone and two on the card, and a deleted log, so only this
 * test's requests appear. Tests cover both directions, a space check that stops before any
 * request, and a cancel that lands while the first move is held.
 */
package com.prinotix.tools.app2sd.activity;

import static com.prinotix.tools.app2sd.PhoneStart.installApp;
import static com.prinotix.tools.app2sd.PhoneStart.setFreeKb;
import static com.prinotix.tools.app2sd.PhoneStart.startApp;
import static com.prinotix.tools.app2sd.PhoneStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotix.tools.app2sd.App2SDApplication;
import com.prinotix.tools.app2sd.R;
import com.prinotix.tools.app2sd.util.RootShell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class App2SDProgressActivityTest {

	@Before
	public void phone() throws Exception {
		new File(System.getenv("STUB_LOG")).delete(); // requests of earlier runs
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setFreeKb turns 100000 KB into 25000 blocks of 4 KB, far more than any app here needs.
		setFreeKb(Environment.getExternalStorageDirectory(), 100000);
		setFreeKb(Environment.getDataDirectory(), 100000);
		installApp("com.move.out", "Out", "auto", false, 1024);
		installApp("com.move.stay", "Stay", "auto", false, 1024);
		installApp("com.move.back", "Back", "auto", true, 1024);
		installApp("com.move.card", "Card", "auto", true, 1024);
	}

	public static String stubLog() throws Exception {
		File log = new File(System.getenv("STUB_LOG"));
		// An absent log, as after the delete above, reads as empty.
		return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
	}

	/** Presses the Move button of the list's row for the package; returns the intent it starts. */
	static Intent pressMove(Activity activity, int listId, String pkg) {
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View button = list.getAdapter().getView(i, null, list)
					.findViewById(R.id.app2sd_move_button);
			// The button's tag holds the package name; rows without a Move button, such as section
			// headers, give null and are skipped.
			if (button != null && pkg.equals(button.getTag())) {
				button.performClick();
			}
		}
		// Null if no click started an activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the progress screen for the intent until it closes, and closes it. */
	private void runMove(Intent intent, String pkg, boolean toSd) throws Exception {
		final ActivityController<App2SDProgressActivity> controller = Robolectric.buildActivity(
				App2SDProgressActivity.class, intent).setup();
		// The progress screen is expected to close itself once its moves end.
		waitFor(() -> controller.get().isFinishing());
		// The request names the package, external for a move to the card or internal for the
		// phone, and a CLASSPATH pointing at mgcore.jar in the activity's own files directory.
		assertTrue(stubLog().contains("verb=movePackage package=" + pkg + " location="
				+ (toSd ? "external" : "internal") + " CLASSPATH="
				+ controller.get().getFileStreamPath("mgcore.jar").getAbsolutePath()));
		// Nothing here moves the app for real, so it is installed again with its new location
		// before the lists are read again.
		installApp(pkg, pkg, "auto", toSd, 1024); // the phone has moved it
		// The screen is closed through its lifecycle; the wait after it expects a toast with the
		// result.
		controller.pause().stop().destroy();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void moveFromThePhoneTabGoesToTheSdCardAndReloads() throws Exception {
		App2SDActivity activity = startApp();
		Intent intent = pressMove(activity, R.id.app2sd_list_movable, "com.move.out");
		assertEquals(App2SDProgressActivity.class.getName(), intent.getComponent().getClassName());
		// The packages to move travel as a string list under TIPS_SEND_SIGN.
		assertEquals(Arrays.asList("com.move.out"), intent.getStringArrayListExtra("TIPS_SEND_SIGN"));
		runMove(intent, "com.move.out", true);
		assertEquals("1 apps moved", ShadowToast.getTextOfLatestToast());
		// Out and Stay could move before; with Out on the card, only Stay is counted.
		assertEquals("1 apps can move to the SD card",
				((TextView) activity.findViewById(R.id.app2sd_howcan_text)).getText().toString());
	}

	@Test
	public void moveFromTheSdCardTabGoesToThePhone() throws Exception {
		final App2SDActivity activity = startApp();
		activity.findViewById(R.id.tabtool_trash).performClick();
		final TextView header = (TextView) activity.findViewById(R.id.app2sd_howcan_text3);
		waitFor(() -> header.getText().length() > 0);
		runMove(pressMove(activity, R.id.app2sd_list_movable3, "com.move.back"), "com.move.back",
				false);
		assertEquals("1 apps moved", ShadowToast.getTextOfLatestToast());
		// Back and Card were on the card; with Back moved to the phone, Card remains.
		assertEquals("1 apps are on the SD card", header.getText().toString());
	}

	@Test
	public void notEnoughSpaceIsSaidWithoutAProgressBar() throws Exception {
		// 2000 KB is 500 blocks, less than the 2048 KB APK installed next.
		setFreeKb(Environment.getExternalStorageDirectory(), 2000);
		installApp("com.move.big", "Big", "auto", false, 2048);
		// Built by hand rather than through a Move button; TIPS_SEND_MOVE names the target as
		// external.
		Intent intent = new Intent().putStringArrayListExtra("TIPS_SEND_SIGN",
				new ArrayList<String>(Arrays.asList("com.move.big"))).putExtra("TIPS_SEND_MOVE",
						"external");
		App2SDProgressActivity progress = Robolectric.buildActivity(App2SDProgressActivity.class,
				intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Not enough free space on the SD card",
				((TextView) dialog.findViewById(R.id.alert_show)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.myProgressBar).getVisibility());
		// The screen stays open with the message, and no request reaches the shell.
		assertFalse(progress.isFinishing());
		assertFalse(stubLog().contains("package=com.move.big"));
	}

	@Test
	public void cancelStopsBeforeTheNextPackage() throws Exception {
		waitFor(() -> App2SDApplication.getRootProcess(RuntimeEnvironment.getApplication()) != null);
		RootShell shell = App2SDApplication.getRootProcess(RuntimeEnvironment.getApplication());
		Intent intent = new Intent().putStringArrayListExtra("TIPS_SEND_SIGN",
				new ArrayList<String>(Arrays.asList("com.move.stay", "com.move.card")))
				.putExtra("TIPS_SEND_MOVE", "external");
		App2SDProgressActivity progress;
		// RootShell.run is synchronized on the shell, so while this block holds its monitor no
		// command sent through it can start; the progress screen reaches 1/2 and is cancelled
		// meanwhile.
		synchronized (shell) { // holds the first move in the shell
			progress = Robolectric.buildActivity(App2SDProgressActivity.class, intent).setup().get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			TextView number = (TextView) dialog.findViewById(R.id.end);
			waitFor(() -> "1/2".equals(number.getText().toString())); // the first move has begun
			dialog.findViewById(R.id.warn_value_cancel).performClick();
		}
		assertTrue(progress.isFinishing());
		// Once the block ends, the held first move goes through.
		waitFor(() -> stubLog().contains("package=com.move.stay"));
		// Gives the second package time to show up in the log if the cancel had not stopped it.
		Thread.sleep(1000);
		assertFalse(stubLog().contains("package=com.move.card"));
	}
}
