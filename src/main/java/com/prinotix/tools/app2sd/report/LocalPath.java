/*
 * Holds storage path and package name constants. Most paths start with "/" and are relative, built
 * from GOLAUNCHEREX_DIR as "/Optimization" plus a suffix, so DBFILE_PATH is "/Optimization/db".
 */
package com.prinotix.tools.app2sd.report;

import android.os.Environment;

/**
 * 路径定义类
 * 
 */
public class LocalPath {

	public static final String SDCARD_HEAD = "/sdcard";

	public static final String PACKAGE_HEAD = "/data/data/com.prinotix.tools.optimization";

	public static final String PACKAGE_NAME = "com.prinotix.tools.optimization";

	public static final String GO_LAUNCHEREX_NAME = "Optimization";

	public static final String GOLAUNCHEREX_DIR = "/" + GO_LAUNCHEREX_NAME;

	public static final String DBFILE_PATH = GOLAUNCHEREX_DIR + "/db";

	/**
	 * Ends with "/", unlike DBFILE_PATH, so a file name can be appended directly.
	 */
	public static final String LOG_DIR = GOLAUNCHEREX_DIR + "/log/";

	public static final String APP_NAME = "Optimization";

	public static final String FUNC_FOLDER = "/func";

	public static final String SCREEN_FOLDER = "/screen";

	public static final String DOCK_FOLDER = "/dock";

	public static final String FONT_PATH = GOLAUNCHEREX_DIR + "/fonts";

	public static final String THEME_PATH = GOLAUNCHEREX_DIR + "/desk/diy/theme";

	/**
	 * Besides DOCK_BG_PATH, this is the only absolute path here. It is fixed once, at class load,
	 * from the external storage root: a root of "/mnt/sdcard" gives
	 * "/mnt/sdcard/Optimization/theme/".
	 */
	public static final String GOTHEMES_PATH = Environment
			.getExternalStorageDirectory() + GOLAUNCHEREX_DIR + "/theme/";

	public static final String COMMON_ICON_PATH = GOLAUNCHEREX_DIR + "/icon/";

	public static final String SPECIAL_ICON_PATH = GOLAUNCHEREX_DIR
			+ "/desk/diy/specialicon";

	public static final String BG = "/bg.png";

	/**
	 * Written as a literal equal to GOLAUNCHEREX_DIR + "/preferences", so it does not follow
	 * changes to that constant.
	 */
	public static final String PREFERENCESFILE_PATH = "/Optimization/preferences";

	public static final String NOTIFICATION_PACKAGE_NAME = "com.prinotix.tools.optimization.notification";

	public static final String NOTIFICATION_SERVICE_NAME = "service.NotificationService";

	/* old path define */
	public static final String FUNC_FOLDER_OLD = "/ma";

	public static final String DOCK_BG_PATH = "/sdcard/ma/dockbg.png";
}
