package com.prinotix.tools.app2sd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prinotix.tools.app2sd.activity.App2SDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start. Robolectric plays the phone: this class puts the apps of a phone description
 * (stubs/phone.txt, or the file named by -Dphone) into its package manager, sets the SD card's
 * state and the free space, starts App2SDActivity under App2SDApplication as the manifest names
 * them, and prints what each tab shows, saving a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		loadPhone(new File(System.getProperty("phone", "stubs/phone.txt")));
		App2SDActivity activity = startApp();
		show(activity, "phone", R.id.app2sd_howcan_text, R.id.app2sd_list_movable);
		activity.findViewById(R.id.tabtool_trash).performClick();
		final TextView header = (TextView) activity.findViewById(R.id.app2sd_howcan_text3);
		waitFor(() -> header.getText().length() > 0);
		show(activity, "sdcard", R.id.app2sd_howcan_text3, R.id.app2sd_list_movable3);
	}

	/**
	 * Reads a phone description: "package; label; install location; phone or sd; APK size in KB"
	 * lines, and "sdcard:", "sd free KB:" and "phone free KB:" lines.
	 */
	public static void loadPhone(File file) throws Exception {
		for (String line : Files.readAllLines(file.toPath())) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] app = line.split("\\s*;\\s*");
			if (app.length == 5) {
				installApp(app[0], app[1], app[2], "sd".equals(app[3]), Long.parseLong(app[4]));
				continue;
			}
			String key = line.substring(0, line.indexOf(':')).trim();
			String value = line.substring(line.indexOf(':') + 1).trim();
			if (key.equals("sdcard")) {
				ShadowEnvironment.setExternalStorageState(value);
			} else if (key.equals("sd free KB")) {
				setFreeKb(Environment.getExternalStorageDirectory(), Long.parseLong(value));
			} else if (key.equals("phone free KB")) {
				setFreeKb(Environment.getDataDirectory(), Long.parseLong(value));
			}
		}
	}

	public static void setFreeKb(File dir, long kb) {
		int blocks = (int) (kb / 4); // StatFs blocks of 4 KB
		ShadowStatFs.registerStats(dir, blocks, blocks, blocks);
	}

	/** Installs an app whose APK is a file of the given size; location as in the manifest. */
	public static void installApp(String pkg, String label, String location, boolean onSd,
			long kb) throws Exception {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.nonLocalizedLabel = label;
		ai.flags = onSd ? ApplicationInfo.FLAG_EXTERNAL_STORAGE : 0;
		File apk = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists(pkg).toFile(),
				pkg + ".apk");
		RandomAccessFile file = new RandomAccessFile(apk, "rw");
		file.setLength(kb * 1024);
		file.close();
		ai.sourceDir = apk.getPath();
		ai.publicSourceDir = apk.getPath();
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		pi.installLocation = location.equals("auto") ? PackageInfo.INSTALL_LOCATION_AUTO
				: location.equals("preferExternal") ? PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL
				: location.equals("internalOnly") ? PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
				: PackageInfo.INSTALL_LOCATION_UNSPECIFIED;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/** Starts the main screen and waits for its first list. */
	public static App2SDActivity startApp() throws Exception {
		final App2SDActivity activity = Robolectric.buildActivity(App2SDActivity.class).setup()
				.get();
		waitFor(() -> activity.findViewById(R.id.app2sd_how_title).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Runs the main looper, frames included, until the condition holds; ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The header text, then each row: a section header, or label, size and a shown Move button. */
	public static String screenText(Activity activity, int headerId, int listId) {
		StringBuilder text = new StringBuilder(
				((TextView) activity.findViewById(headerId)).getText()).append('\n');
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView group = (TextView) row.findViewById(R.id.process_num);
			if (group != null) {
				text.append("[").append(group.getText()).append("]\n");
				continue;
			}
			text.append(((TextView) row.findViewById(R.id.app2sd_app_name)).getText())
					.append(" | ")
					.append(((TextView) row.findViewById(R.id.app2sd_apk_size)).getText());
			Button move = (Button) row.findViewById(R.id.app2sd_move_button);
			text.append(move.getVisibility() == View.VISIBLE ? " | " + move.getText() : "")
					.append('\n');
		}
		return text.toString();
	}

	private static void show(Activity activity, String tab, int headerId, int listId)
			throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lets the tab scroll in
		System.out.println("== " + tab + " tab ==\n" + screenText(activity, headerId, listId));
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen-" + tab + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + png);
	}
}
