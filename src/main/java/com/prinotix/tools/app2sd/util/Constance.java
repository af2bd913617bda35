/*
 * Shared string constants: device model names matched by AppMoveUtil.isSpecialPhone, package
 * names, the SharedPreferences file name and its keys, and a broadcast action name.
 */
package com.prinotix.tools.app2sd.util;

public class Constance {
	/**
	 * isSpecialPhone recognises a device only when its trimmed Build.MODEL equals one of these
	 * values exactly, including case.
	 */
	public static final String GALAXY_NEXUS = "Galaxy Nexus";
	public static final String GALAXY_S3 = "SCH-I939";
	public static final String GALAXY_S3_Z = "GT-I9300";
	public static final String GALAXY_NOTE2 = "GT-N7100";
	public static final String HTC_X920 = "HTC X920e";
	public static final String GALAXY_S4 = "GT-I9500";
	public static final String XIAOMI_2 = "MI 2";
	
	public static final String PACKAGE_NAME = "com.prinotix.tools.app2sd";
	
	public static final String FINAL_KILLER = "com.prinotix.tools.optimization";
	
	/** SharedPreferences 文件的名字 **/
	public static final String SHAREPREFERENCES_NAME = "sharePreferences_finalapp2sd";
	
	/**
	 * These are keys inside the SharedPreferences file named above.
	 */
	public static final String APP_ISFIRST_RUN1 = "APP_ISFIRST_RUN1";
	
    /**弹出插屏广告的次数**/
	public static final String ENTER_COUNT_INTERSTITIALAD_FULLAD = "ENTER_COUNT_INTERSTITIALAD_FULLAD";
	
	public static final String TIPS_SEND_SIGN = "TIPS_SEND_SIGN";
	public static final String TIPS_SEND_MOVE = "TIPS_SEND_MOVE";
	
	/**通知搬家进度广播Action**/
	public static final String ACTION_APP2SD_REFRESH_PROGRESS = "ACTION_APP2SD_REFRESH_PROGRESS";
}
