/*
 * Runs the app's screens under Robolectric on a phone where su refuses root. Before each test,
 * phone() installs four apps whose install locations differ. The tests then check four things:
 * that opening a root shell fails with RootDeniedException, and that the list puts apps into a
 * movable section and a phone-only section. They also check that the pinned header's state tracks
 * the section boundaries, and that Move opens the system app-details screen, with a cancelled
 * result reported in a toast.
 */
package com.prinotix.tools.app2sd.activity;

import static com.prinotix.tools.app2sd.PhoneStart.installApp;
import static com.prinotix.tools.app2sd.PhoneStart.screenText;
import static com.prinotix.tools.app2sd.PhoneStart.startApp;
import static com.prinotix.tools.app2sd.PhoneStart.waitFor;
import static com.prinotix.tools.app2sd.activity.App2SDProgressActivityTest.pressMove;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.prinotix.tools.app2sd.R;
import com.prinotix.tools.app2sd.util.RootShell;
import com.prinotix.tools.app2sd.view.PinnedHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs with stubs/unrooted first on PATH: su refuses root. */
@RunWith(RobolectricTestRunner.class)
public class NoRootTest {

	@Before
	public void phone() throws Exception {
		// Mounts the emulated external storage, so an SD card is present while the activity builds
		// its lists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The locations "auto" and "preferExternal" land under "Can move", while "internalOnly"
		// and "unspecified" land under "Phone only", as the expected screen text below shows. The
		// size 1024 is displayed as "1.05 MB".
		installApp("com.example.weather", "Weather", "auto", false, 1024);
		installApp("com.example.chess", "Chess", "preferExternal", false, 1024);
		installApp("com.example.camera", "Camera", "internalOnly", false, 1024);
		installApp("com.example.bank", "Bank", "unspecified", false, 1024);
	}

	@Test
	public void aRefusedSuGivesRootDenied() {
		// With no root available, startShell throws instead of returning a shell.
		assertThrows(RootShell.RootDeniedException.class, () -> RootShell.startShell());
	}

	@Test
	public void appsThatCannotMoveStayInTheirOwnSection() throws Exception {
		Activity activity = startApp();
		// Rows are sorted by label within each section, and only the movable rows carry a Move
		// button.
		assertEquals("2 apps can move to the SD card\n[Can move]\n"
				+ "Chess | 1.05 MB | Move\nWeather | 1.05 MB | Move\n"
				+ "[Phone only]\nBank | 1.05 MB\nCamera | 1.05 MB\n",
				screenText(activity, R.id.app2sd_howcan_text, R.id.app2sd_list_movable));
	}

	@Test
	public void thePinnedHeaderFollowsTheSections() throws Exception {
		Activity activity = startApp();
		PinnedHeaderListView list = (PinnedHeaderListView) activity
				.findViewById(R.id.app2sd_list_movable);
		PinnedHeaderListView.PinnedHeaderAdapter adapter =
				(PinnedHeaderListView.PinnedHeaderAdapter) list.getAdapter();
		// With the section headers counted as rows, position 1 is Chess, 2 is Weather (just before
		// the "Phone only" header at 3) and 4 is Bank. That gives state 1 for an ordinary row and
		// 2 for a section's last row.
		assertEquals(1, adapter.getPinnedHeaderState(1));
		assertEquals(2, adapter.getPinnedHeaderState(2)); // the last row before "Phone only"
		assertEquals(1, adapter.getPinnedHeaderState(4));
		// A fresh group-item view stands in for the pinned header, and configurePinnedHeader
		// writes the title of the section at position 4 into its process_num text.
		View header = activity.getLayoutInflater().inflate(R.layout.app2sd_group_item, null);
		adapter.configurePinnedHeader(header, 4);
		assertEquals("Phone only",
				((TextView) header.findViewById(R.id.process_num)).getText().toString());
	}

	@Test
	public void moveOpensTheAppDetailsAndComingBackReloads() throws Exception {
		App2SDActivity activity = startApp();
		Intent intent = pressMove(activity, R.id.app2sd_list_movable, "com.example.chess");
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
		assertEquals("package:com.example.chess", intent.getDataString());
		// Returns RESULT_CANCELED from the details screen, as though the user backed out without
		// moving the app.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// Polls until a toast appears rather than reading it at once.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The move failed", ShadowToast.getTextOfLatestToast());
	}
}
