/*
 * Static helpers for an app-moving tool. They report free storage and whether an app is on, or may
 * be moved to, external storage; they find and run binaries through a root shell; and they sort
 * lists by a getter called through reflection. Shell work always goes the same way: searchPath and
 * pathAppend locate the binary, then obtainAutoRunProcess or fsCloseProcess run it, using the root
 * shell held by App2SDApplication and starting a new one only when that is null. forceMoveApp
 * first calls getAbsolutePath, which copies the bundled mgcore.jar out of assets so it can be
 * passed as CLASSPATH.
 */
package com.prinotix.tools.app2sd.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;

import com.prinotix.tools.app2sd.App2SDApplication;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

/**
 * All members are static, and no instance state is kept.
 */
public class AppMoveUtil {
	
	/** 判断SD卡是否存在 **/
	public static boolean isExistSDCard() {
		// Only the plain mounted state counts, so a read-only mount or any other state gives
		// false.
		boolean flag = false;
		String sdcardState = Environment.getExternalStorageState();
		flag = sdcardState.equals(Environment.MEDIA_MOUNTED);
		return flag;
	}

	public static boolean isSpecialPhone() {
		// Model names are matched after trimming, by exact, case-sensitive equality with the
		// Constance constants; any other model gives false.
		String model = Build.MODEL.trim();
		return Constance.GALAXY_NEXUS.equals(model) || Constance.GALAXY_S3.equals(model) || Constance.GALAXY_S3_Z.equals(model) || Constance.GALAXY_NOTE2.equals(model) || Constance.HTC_X920.equals(model) || Constance.GALAXY_S4.equals(model) || Constance.XIAOMI_2.equals(model);
	}
	
	/**
	 * These are the accepted values of dirType in getDataDirect, matched exactly and
	 * case-sensitively.
	 */
	private static final String INTERNAL = "internal";
	private static final String EXTERNAL = "external";

	/** 获得内部或外部存储区可用容量大小(KB) **/
	public static long getDataDirect(Context context, String dirType) {
		// The context argument is not used. A dirType other than the two constants leaves datafile
		// null, so both counts stay zero and 0 is returned.
		long memSize = 0;
		File datafile = null;
		if(dirType.equals(INTERNAL)){
			// 内部存储区
			datafile = Environment.getDataDirectory();
		}else if(dirType.equals(EXTERNAL)){
			// 外部存储区
			datafile = Environment.getExternalStorageDirectory();
		}
		// Both values are held as long, so their product can't overflow int. For example, 1000
		// free blocks of 4096 bytes give 4096000 / 1024 = 4000 KB.
		long blockSize = 0, availableBlocks = 0;
		if (datafile != null) {
			StatFs stat = new StatFs(datafile.getPath());
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		// 可用容量大小，单位 KB
		memSize = availableBlocks * blockSize / 1024;
		return memSize;
	}

	/**
	 * 判断该应用程序是否安装在sdcard上
	 */
	public static boolean getIsInSdcard(Context context, ApplicationInfo application) {
		// Only the FLAG_EXTERNAL_STORAGE bit of the passed info is read, and the context is
		// unused. A null application throws inside the try, which is printed, and false is
		// returned.
		boolean isInSdcard = false;
		try {
			if((application.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				isInSdcard = true;
			} else if((application.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0) {
				isInSdcard = false;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return isInSdcard;
	}

	/**
	 * Returns true for an app already on external storage. It also returns true for a package that
	 * is neither system nor forward-locked when its manifest location is auto or prefer-external,
	 * or is unspecified while the system default location is 2. Any exception, including a failed
	 * reflection lookup, is swallowed and gives false.
	 */
	public static boolean getCanMove(Context context, ApplicationInfo mAppInfo) {
		boolean canMove = false;
		try{
			boolean noMove = true;
			PackageManager pM = context.getPackageManager();
			ApplicationInfo pInfo = null;
			PackageInfo localPackageInfo = null;
			// The package is looked up again by name, so an app removed since mAppInfo was
			// captured leaves pInfo null.
			try {
				pInfo = pM.getApplicationInfo(mAppInfo.packageName, 0);
				localPackageInfo = pM.getPackageInfo(mAppInfo.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			} catch (PackageManager.NameNotFoundException e) {
				pInfo = null;
			}
			// 获取不到应用信息时视为不可移动
			boolean persistent = pInfo == null && mAppInfo != null;
			// persistent is true only when that lookup failed for a non-null mAppInfo; noMove then
			// stays true and false is returned.
			if (!persistent) {
				if ((mAppInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
					// 已安装在 sdcard 上的应用可以移动
					noMove = false;
				} else {
					// The install location and its constants are read from PackageInfo by
					// reflection; if a field is missing, getField throws and the outer catch
					// returns false.
					Class<? extends PackageInfo> info = localPackageInfo.getClass();
					Field installLocation = info.getField("installLocation");
					int installLocationType = installLocation.getInt(localPackageInfo);
					Field autoField = info.getField("INSTALL_LOCATION_AUTO");
					int installLocationAuto = autoField.getInt(localPackageInfo);
					Field preferExternalField = info.getField("INSTALL_LOCATION_PREFER_EXTERNAL");
					int installLocationExternal = preferExternalField.getInt(localPackageInfo);
					Field unspecifiedField = info.getField("INSTALL_LOCATION_UNSPECIFIED");
					int installLocationUnspecified = unspecifiedField.getInt(localPackageInfo);
					// ApplicationInfo.FLAG_FORWARD_LOCK
					int flagForwardLock = 1048576;
					// The manifest location is only considered when both the forward-lock bit and
					// the system flag are clear.
					boolean systemApp = (mAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
					if (((mAppInfo.flags & flagForwardLock) == 0) && !systemApp && (localPackageInfo != null)) {
						// Auto and prefer-external both count as movable; any other declared
						// location leaves noMove true.
						if((installLocationType == installLocationExternal) || (installLocationType == installLocationAuto)) {
							// 这个包声明了可以安装到 SDCARD
							noMove = false;
						} else if (installLocationType == installLocationUnspecified) {
							// 如果这个包没有明确声明是否可以安装到 SDCARD 上，
							// 则看系统默认安装位置，返回值为 2 表示默认安装到外部存储
							Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
							// Gets the raw binder of the package service through
							// ServiceManager.getService, then wraps it with IPackageManager's
							// Stub.asInterface so the system-wide getInstallLocation can be
							// called.
							Method getService = serviceManagerClass.getMethod("getService", String.class);
							Object objService = getService.invoke(serviceManagerClass, "package");
							Class<?> iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");
							Class<?> subClasses[] = iPackageManagerClass.getDeclaredClasses();
							Class<?> subClass = null;
							// The first nested class whose name ends in Stub is used; if there is
							// none, subClass stays null, getMethod throws, and the outer catch
							// gives false.
							for (Class<?> clazz : subClasses) {
								if (clazz.getName().endsWith("Stub")) {
									subClass = clazz;
									break;
								}
							}
							Method asInterface = subClass.getMethod("asInterface", IBinder.class);
							Object packageManagerWrapper = asInterface.invoke(null, objService);
							// getDeclaredMethod searches only the runtime class of the returned
							// object, not its supertypes.
							Method getInstallLocation = packageManagerWrapper.getClass().getDeclaredMethod("getInstallLocation");
							int type = (Integer) (getInstallLocation.invoke(packageManagerWrapper));
							if (type == 2) {
								noMove = false;
							}
						}
					}
				}
			}
			// noMove starts true, so every branch that doesn't clear it reports the app as not
			// movable.
			canMove = !noMove;
		} catch (Exception e){}
		return canMove;
	}
	
	/** 通过 pm 命令启用或禁用组件 **/
	public static void controlAutoApp(Context context, String packageName, boolean enable) {
		// Builds one quoted sh -c argument, such as "pm disable com.example", and passes it to
		// execvp; the shell output is discarded.
		String command;
		if(enable) {
			command = "enable ";
		} else {
			command = "disable ";
		}
		String para = "\"pm " + command + packageName + "\"";
		ArrayList<String> params = new ArrayList<String>(2);
		params.add("-c");
		params.add(para);
		AppMoveUtil.execvp(context, "sh", params);
	}
	
	/** 通过 pm 命令启用或禁用组件 **/
	public static void controlKillApp(Context context, String packageName, boolean enable) {
		// The command is built the same way as in controlAutoApp, and the result is likewise
		// discarded.
		String command;
		if(enable) {
			command = "enable ";
		} else {
			command = "disable ";
		}
		String para = "\"pm " + command + packageName + "\"";
		ArrayList<String> params = new ArrayList<String>(2);
		params.add("-c");
		params.add(para);
		execvp(context, "sh", params);
	}
	
	/**
	 * Runs nothing and returns an empty string when searchPath finds no directory for the binary;
	 * otherwise it returns the shell output.
	 */
	public static String execvp(Context context, String name, ArrayList<String> params) {
		String path = searchPath(name);
		String result = "";
		if (null != path) {
			String pathFile = pathAppend(path, name);
			result = obtainAutoRunProcess(context, pathFile, params);
		}
		return result;
	}
	
	public static String obtainAutoRunProcess(Context context, String path, ArrayList<String> params) {
		String result = "";
		// The line is the binary path followed by each parameter and a space, then a newline so
		// the shell runs it. For /system/bin/sh with -c and "pm enable x", the line is
		// /system/bin/sh -c "pm enable x" followed by the newline.
		StringBuilder command = new StringBuilder();
		// The LD_LIBRARY_PATH prefix is added only for SDK levels below 14 and for exactly 15.
		if (getAndroidSDKVersion() < 14 || getAndroidSDKVersion() == 15) {
			command.append("LD_LIBRARY_PATH=/vendor/lib:/system/lib ");
		}
		command.append(path + " ");
		for (String string : params) {
			command.append(string + " ");
		}
		command.append("\n");
		RootShell shell = null;
		try {
			// The application's shared root shell is tried first. If the application context is
			// another class, the cast throws; this is caught, and a new shell is started instead.
			App2SDApplication app = (App2SDApplication) context.getApplicationContext();
			shell = app.getRootProcess();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(shell == null) {
			try {
				// A start error, a timeout or a refused root grant each leave shell null, so an
				// empty string is returned.
				shell = RootShell.startShell();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootShell.RootDeniedException e) {
				e.printStackTrace();
			}
		}
		if (shell != null) {
			result = new RootShell.Command(command.toString()).execute(shell);
		}
		return result;
	}

	/**
	 * Puts exactly one slash between the directory and the name: "/system/bin" and "/system/bin/"
	 * with "sh" both give /system/bin/sh.
	 */
	public static String pathAppend(String path, String name) {
		StringBuffer sb = new StringBuffer(path);
		if (!path.endsWith("/")) {
			sb.append("/");
		}
		sb.append(name);
		return sb.toString();
	}

	public static String searchPath(String name) {
		String path = null;
		if (new File("/system/bin/", name).isFile()) {
			return "/system/bin/";
		} else if (new File("/system/xbin/", name).isFile()) {
			return "/system/xbin/";
		}
		path = System.getenv("PATH");
		// Null is returned when PATH is unset or empty, or when no entry holds the binary.
		if (path == null || "".equals(path)) {
			path = null;
		} else if (!path.contains(":")) {
			return new File(path, name).isFile() ? path : null;
		} else {
			// With several colon-separated entries, the first entry holding a regular file of that
			// name is returned. For example, PATH /sbin:/system/bin with sh only in /system/bin
			// gives /system/bin.
			String[] pathArray = path.split(":");
			path = null;
			int length = pathArray.length;
			for (int i = 0; i < length; i++) {
				String tempPath = pathArray[i];
				File file = new File(tempPath, name);
				if (file.isFile()) {
					path = tempPath;
					break;
				}
			}
	    }
		return path;
	}
	
		
	/**
     * 执行 shell命令
     * @param command 要以 su 执行的命令
     * @return 进程退出码; 执行出错时返回 -1
     */
    protected static int execRootCmdSilent(String command) {
       // The command is written to su's stdin, then exit, so that su ends and waitFor returns; the
       // call blocks for as long as the command runs. Its output, errors included, is read and
       // dropped, so that a command that prints much can't block on a full pipe.
       int result = -1;
       DataOutputStream dos = null;

       try {
              Process p = new ProcessBuilder("su").redirectErrorStream(true).start();
              OutputStream os = p.getOutputStream();
              dos  = new DataOutputStream(os);
              dos.writeBytes(command + "\n");
              dos.flush();
              dos.writeBytes("exit\n");
              dos.flush();
              dos.close();
              InputStream in = p.getInputStream();
              byte[] buffer = new byte[1024];
              while (in.read(buffer) != -1) {
              }
              in.close();
              p.waitFor();
              result = p.exitValue();
       } catch(Exception e) {
        	   e.printStackTrace();
       } 
       return result;
}
	/**
	 * Restarts the package through ActivityManager, then runs app_process as root with the bundled
	 * jar as CLASSPATH. The arguments are the directory found for app_process, a class name, the
	 * movePackage verb, the package and the target location; the shell output is returned.
	 */
	public static String forceMoveApp(String pkgName, Context context, String location) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(pkgName);
		ArrayList<String> params = new ArrayList<String>();
		params.add(searchPath("app_process"));
		params.add("com.qihoo360.mobilesafe.lib.appmgr.util.RT");
		params.add("movePackage");
		params.add(pkgName);
		params.add(location);
		// getAbsolutePath may return null when the jar can't be copied; fsCloseProcess then leaves
		// out the CLASSPATH assignment.
		String classPath = getAbsolutePath(context);
		String result = execvpFS(context, "app_process", params, classPath);
		return result;
	}
	
	/**
	 * The lookup matches execvp, with the classpath passed on to fsCloseProcess.
	 */
	public static String execvpFS(Context context, String name, ArrayList<String> params, String classpath) {
		String path = searchPath(name);
		String result = "";
		if (null != path) {
			String pathFile = pathAppend(path, name);
			result = fsCloseProcess(context, pathFile, params, classpath);
		}
		return result;

	}
	
	public static String fsCloseProcess(
			Context context,
			String path,
			ArrayList<String> params, String classpath) {
		String result = "";
		// Builds the same line as obtainAutoRunProcess, but puts CLASSPATH=<jar> before the binary
		// so the spawned process loads classes from that jar. Getting the shell and handling
		// failures also match obtainAutoRunProcess.
		StringBuilder command = new StringBuilder();
		if (getAndroidSDKVersion() < 14 || getAndroidSDKVersion() == 15) {
			command.append("LD_LIBRARY_PATH=/vendor/lib:/system/lib ");
		}
		if(null != classpath && !"".equals(classpath)) {
			command.append("CLASSPATH=");
			command.append(classpath);
		}
		// The leading space separates the binary from the CLASSPATH assignment.
		command.append(" " + path + " ");
		for (String string : params) {
			command.append(string + " ");
		}
		command.append("\n");
		RootShell shell = null;
		try {
			App2SDApplication app = (App2SDApplication) context.getApplicationContext();
			shell = app.getRootProcess();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(shell == null) {
			try {
				shell = RootShell.startShell();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootShell.RootDeniedException e) {
				e.printStackTrace();
			}
		}
		if (shell != null) {
			result = new RootShell.Command(command.toString()).execute(shell);
		}
		return result;
	}
	
    public static final String getAbsolutePath(Context context) {
		InputStream input = null;
		FileOutputStream fos = null;
		// Returns the path of mgcore.jar in the app's private files directory, copying it from
		// assets when no regular file is there yet; an existing file is reused without checking
		// its contents.
		File file = context.getFileStreamPath("mgcore.jar");
		if(null == file) {
			return null;
		} else if(file.exists()) {
			if(file.isFile()) {
				return file.getAbsolutePath();
			}
		}
		// If the path is a directory, opening the FileOutputStream fails; the exception is
		// printed, both streams are closed in finally, and null is returned.
		try {
			input = context.getAssets().open("mgcore.jar");
			File localFile = context.getFileStreamPath("mgcore.jar");
			fos = new FileOutputStream(localFile);
			// Copies in 4 KB chunks, writing only the c bytes that each read returned.
			byte[] buffer = new byte[1024 * 4];
			int c;
			while((c = input.read(buffer)) != -1) {
				fos.write(buffer, 0, c);
			}
			fos.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// A part-copied jar is not left to be reused by the next call.
			if(fos != null) {
				file.delete();
			}
		} finally {
			if(fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static boolean findLinuxCmd(String linuxCmd) {
		// True when any PATH entry, given a trailing separator if it lacks one, contains a file or
		// directory named linuxCmd; false when PATH is unset.
		boolean exist = false;
		String[] path = getSystemPath();
		if (path != null) {
			for (String s : path) {
				if (!s.endsWith(File.separator))
					s = s + File.separator;
				File f = new File(s + linuxCmd);
				if (f.exists()) {
					exist = true;
					break;
				}
			}
		}
		return exist;
	}

	public static String[] getSystemPath() {
		// Splits PATH on colons and returns null when PATH is unset; an empty PATH gives one
		// empty-string element.
		String rootPath = System.getenv("PATH");
		String[] result = null;
		if (rootPath == null) {
			return null;
		}
		if (rootPath.endsWith("\n")) {
			rootPath = rootPath.substring(0, rootPath.length() - 2);
		}
		result = rootPath.split(":");
		return result;
	}

	public static int getAndroidSDKVersion(){
		// Parses the Build.VERSION.SDK string and gives -1 if it isn't numeric; the shell helpers
		// compare the result with 14 and 15.
		int version = -1;
		try{
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e){
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * These are the values of sort's type argument: 1 compares getter results as Integer, and
	 * anything else compares their toString text.
	 */
	public static final int COMPARE_TYPE_STRING = 0;
	public static final int COMPARE_TYPE_INT = 1;
	/**
	 * Sorts the list in place by calling the public method named method, with methodArgs, on each
	 * element through doCompare. The order "DESC" reverses the result, while null or any other
	 * value sorts ascending. Collections.sort is stable, so pairs comparing as 0 keep their
	 * relative order.
	 */
	public static <T> void sort(List<T> list ,
	           final String method,final Class<?>[] methodArgsClass,final Object[] methodArgs,
	           final String order,final int type) {
	           Collections.sort(list, new Comparator<Object>() {
	           @Override
	           public int compare(Object arg0, Object arg1) {
	              return doCompare(method, methodArgsClass, methodArgs, order, arg0,arg1, type);
	            }   
	    });
	}   
	
	/**
	 * This token selects descending order for string comparisons as well as numeric ones.
	 */
	private static final String ORDER_DESC = "DESC";	
	private static int doCompare(
			String method,
			Class<?>[] methodArgsClass,
			Object[] methodArgs, 
			String order,
			Object arg0, 
			Object arg1,
			int compareType){
		int result = 0;
		try {
			Method m1 = arg0.getClass().getMethod(method,methodArgsClass);
			Method m2 = arg1.getClass().getMethod(method,methodArgsClass);
			// If either getter returns null, the pair compares as 0; every exception is swallowed
			// and also gives 0.
			if(m1.invoke(arg0, methodArgs) != null && m2.invoke(arg1, methodArgs) != null){
				if (compareType == COMPARE_TYPE_INT) {
					 int s1 = (Integer)m1.invoke(arg0, methodArgs);
					 int s2 = (Integer)m1.invoke(arg1, methodArgs);
					 // For values 3 and 7, ascending order gives -1 and DESC gives 1, so under
					 // DESC 7 comes before 3.
					 if (s1 == s2) {
						result = 0;
					 } else {
						// 数值降序排序
						if(order!=null && ORDER_DESC.equals(order)){
							if (s2>s1) {
								result = 1;
							} else {
								result = -1;
							}
						} else {
							if (s1>s2) {
								result = 1;
							} else {
								result = -1;
							}
						}
					}
				} else {
					String s1 = m1.invoke(arg0, methodArgs).toString();
					String s2 = m2.invoke(arg1, methodArgs).toString();
					// Uses a Chinese-locale Collator on upper-cased text, falling back to the
					// default locale when no collator is returned.
					Collator instance = Collator.getInstance(Locale.CHINESE);
					if (instance == null) {
						instance = Collator.getInstance(Locale.getDefault());
					}
					//字符串排序时,忽略大小写按字母顺序排序
					if(order!=null && ORDER_DESC.equals(order)){
						result = instance.compare(s2.toUpperCase(), s1.toUpperCase());
					} else {
						result = instance.compare(s1.toUpperCase(), s2.toUpperCase());
					}
				}
			}
		} catch (SecurityException e) {
			
		}catch (NoSuchMethodException e) {
			
		}catch (IllegalArgumentException e) {
			
		}catch (IllegalAccessException e) {
			
		}catch (InvocationTargetException e) {
			
		}catch(Exception e){
			
		}
		return result;
	}

    /**
     * The Settings component and extra keys are used below API 9; APP_PKG_NAME_23 is the action
     * used from API 9 on.
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    private static final String APP_PKG_NAME_22 = "pkg";
    private static final String APP_PKG_NAME_23 = "android.settings.APPLICATION_DETAILS_SETTINGS";
    private static final String SCHEME = "package";
	/**
	 * Only builds the intent, so the caller must start it. From API 9 the package is sent as a
	 * package: URI; below that it is an extra on an explicit Settings component, keyed pkg on
	 * level 8.
	 */
	public static Intent showInstalledAppDetails(String packageName) {
		
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 9) {// 2.3（ApiLevel 9）以上，使用SDK提供的接口
			intent.setAction(APP_PKG_NAME_23);
			Uri uri = Uri
					.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else {// 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
			// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		return intent;
	}
	
	/** 应用是否安装 **/
	public static boolean isInstalled(Context context, String pkgName) {
		boolean isInstalled = false;
		// getPackageInfo throws NameNotFoundException for an unknown package; this is caught and
		// printed, leaving the result false.
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo app = packageManager.getPackageInfo(pkgName, 0);
			if (app != null) {
				isInstalled = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInstalled;
	}
}
