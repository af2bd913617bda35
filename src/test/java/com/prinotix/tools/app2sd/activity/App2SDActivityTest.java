/*
 * Drives the main screen through PhoneStart over four installed apps: three on the phone, whose
 * labels sort differently from their package names, and Atlas already on the SD card. Each test
 * reads a tab's header and rows as text and checks what the phone and SD card tabs list, when the
 * Move button or the list is hidden, and what the swipe, close and rate controls do.
 */
package com.prinotix.tools.app2sd.activity;

import static com.prinotix.tools.app2sd.PhoneStart.installApp;
import static com.prinotix.tools.app2sd.PhoneStart.screenText;
import static com.prinotix.tools.app2sd.PhoneStart.startApp;
import static com.prinotix.tools.app2sd.PhoneStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prinotix.tools.app2sd.R;
import com.prinotix.tools.app2sd.util.Constance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class App2SDActivityTest {

	@Before
	public void phone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		installApp("com.zeta.notes", "Apple Notes", "auto", false, 1024);
		installApp("com.alpha.maps", "Zoo Maps", "preferExternal", false, 2048);
		installApp("com.mid.chat", "Mango Chat", "auto", false, 3072);
		installApp("com.example.atlas", "Atlas", "auto", true, 4096);
	}

	@Test
	public void phoneTabListsAppsByLabelWithTheirCount() throws Exception {
		App2SDActivity activity = startApp();
		// Rows follow the labels, not the packages; sizes are in units of 1,000,000 bytes, so 1024
		// KB, which is 1,048,576 bytes, reads 1.05 MB and 3072 KB reads 3.15 MB. Atlas is left out
		// as it is already on the card.
		assertEquals("3 apps can move to the SD card\n[Can move]\n"
				+ "Apple Notes | 1.05 MB | Move\nMango Chat | 3.15 MB | Move\n"
				+ "Zoo Maps | 2.10 MB | Move\n",
				screenText(activity, R.id.app2sd_howcan_text, R.id.app2sd_list_movable));
	}

	@Test
	public void withRootAnAppThatMustStayInThePhoneCanMove() throws Exception {
		// An app installed as internalOnly; with the root shell of this environment the test
		// expects it to be counted, giving 4 and keeping Apple Notes first.
		installApp("com.example.camera", "Camera", "internalOnly", false, 1024);
		App2SDActivity activity = startApp();
		assertTrue(screenText(activity, R.id.app2sd_howcan_text, R.id.app2sd_list_movable)
				.startsWith("4 apps can move to the SD card\n[Can move]\nApple Notes"));
	}

	@Test
	public void aSwipeSelectsTheSdCardTabAndListsItsApps() throws Exception {
		final App2SDActivity activity = startApp();
		View snap = activity.findViewById(R.id.main_tab_snap_layout);
		int y = snap.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		// Down near the right edge, moves left in steps 30 ms apart, and lifts near the left edge:
		// a long, fast leftward drag that should end on the next screen.
		int[] xs = { snap.getWidth() - 10, snap.getWidth() - 60, 120, 10 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			snap.dispatchTouchEvent(MotionEvent.obtain(down, down + 30 * i, action, xs[i], y, 0));
		}
		// The tab button is expected to follow the screen the swipe ends on.
		assertTrue(activity.findViewById(R.id.tabtool_trash).isSelected());
		final TextView header = (TextView) activity.findViewById(R.id.app2sd_howcan_text3);
		waitFor(() -> header.getText().length() > 0);
		// Only Atlas, whose 4096 KB reads 4.19 MB.
		assertEquals("1 apps are on the SD card\n[Can move]\nAtlas | 4.19 MB | Move\n",
				screenText(activity, R.id.app2sd_howcan_text3, R.id.app2sd_list_movable3));
	}

	@Test
	public void swipingBackAndForthLeavesTheSdCardTabItsOwnApps() throws Exception {
		App2SDActivity activity = startApp();
		for (int i = 0; i < 5; i++) {
			// Calls the screen change handler directly, switching to the SD card tab, back and
			// again, so loads for both tabs overlap; each round must still show only Atlas there.
			activity.onScreenChanging(1);
			activity.onScreenChanging(0);
			activity.onScreenChanging(1);
			Thread.sleep(500); // the loads of both tabs end
			waitFor(() -> activity.findViewById(R.id.app2sd_list_movable3).isShown());
			assertEquals("1 apps are on the SD card\n[Can move]\nAtlas | 4.19 MB | Move\n",
					screenText(activity, R.id.app2sd_howcan_text3, R.id.app2sd_list_movable3));
		}
	}

	@Test
	public void noMoveButtonWithoutAnSdCard() throws Exception {
		// With the card removed, a row keeps its label and size but drops the " | Move" part.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		App2SDActivity activity = startApp();
		assertTrue(screenText(activity, R.id.app2sd_howcan_text, R.id.app2sd_list_movable)
				.contains("Apple Notes | 1.05 MB\n"));
	}

	@Test
	public void withNothingToMoveTheNoNeedTextShows() throws Exception {
		// Removing the three phone apps leaves only Atlas, which sits on the card, so the phone
		// tab has nothing to list.
		for (String pkg : new String[] { "com.zeta.notes", "com.alpha.maps", "com.mid.chat" }) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg);
		}
		App2SDActivity activity = startApp();
		assertEquals("No app needs moving",
				((TextView) activity.findViewById(R.id.app2sd_howcan_text)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_cache).getVisibility());
	}

	@Test
	public void onOneOfConstancesPhonesNothingIsOffered() throws Exception {
		// A model named in Constance; the phone tab offers nothing even though three apps could
		// move.
		ShadowBuild.setModel(Constance.GALAXY_S3_Z);
		App2SDActivity activity = startApp();
		assertEquals("No app needs moving",
				((TextView) activity.findViewById(R.id.app2sd_howcan_text)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.app2sd_list_movable).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_cache).getVisibility());
	}

	@Test
	public void everyThirdCloseAsksForTheInterstitialAndStillCloses() throws Exception {
		App2SDActivity activity = startApp();
		// The stored counter is preset to 2 before pressing back; the test expects the screen to
		// finish and the counter to read 2 afterwards.
		activity.getSharedPreferences(Constance.SHAREPREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putInt(Constance.ENTER_COUNT_INTERSTITIALAD_FULLAD, 2).commit();
		activity.findViewById(R.id.back_flag_firewall).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(2, activity.getSharedPreferences(Constance.SHAREPREFERENCES_NAME,
				Context.MODE_PRIVATE).getInt(Constance.ENTER_COUNT_INTERSTITIALAD_FULLAD, 0));
	}

	@Test
	public void rateOpensTheStorePage() throws Exception {
		App2SDActivity activity = startApp();
		activity.findViewById(R.id.fk_share).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The rate button is expected to open a view intent on the store page of this app's own
		// package.
		assertEquals("market://details?id=com.prinotix.tools.app2sd", intent.getDataString());
	}
}
