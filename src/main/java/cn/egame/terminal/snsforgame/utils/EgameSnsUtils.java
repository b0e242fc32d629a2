/*
 * Static helpers that let a game hand off to a separate community app. They check whether that
 * package is installed, copy an APK bundled in the game's assets into the cache directory or
 * external storage, and compare its version with the installed one. They then either launch the
 * app with game parameters or start the system installer. intentSnsApp ties these together: it
 * branches on install state and a stored copy flag, then works through retrieveApkFromAssets,
 * isUpdata, replaceAPKFromSDTocacheDir and the shared mHandler. The handler and the progress
 * dialog it holds are static state shared across calls. The copy thread reaches the dialog only
 * through handler messages, while the other methods are small checks on packages, storage space,
 * an MD5 of the package name and the foreground task.
 */
package cn.egame.terminal.snsforgame.utils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.utils.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

public class EgameSnsUtils {
	/**
	 * Asset name of the bundled APK, read by getFireSize and moveapkToSdDir; intentSnsApp passes
	 * the same literal to retrieveApkFromAssets.
	 */
	public static final String APK_NAME = "egame.terminal.snsplatform.jet";
	/**
	 * File name handed to the installer, both in the cache directory by handler message 1 and
	 * under PATH by moveapkToSdDir.
	 */
	public static final String NEW_APK_NAME = "temp.apk";
	/**
	 * Set only by handler message 0 and cleared by messages 1 and 2, so it is null whenever no
	 * dialog is showing.
	 */
	private static ProgressDialog mProgress;

	/**
	 * Created without a Looper, so the handler runs on the thread that first loads this class.
	 * Message 0 shows the blocking progress dialog. Message 1 closes it and opens the system
	 * installer for cacheDir/temp.apk. Message 2, after a failed copy, only closes it. All expect
	 * a Context in obj.
	 */
	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					Context initContext = (Context) msg.obj;
					mProgress = new ProgressDialog(initContext);
					mProgress.setMessage("社区应用安装准备中，请稍候");
					mProgress.setCancelable(false);
					mProgress.show();
					break;
				case 1:
				case 2:
					try {
						if (mProgress != null) {
							mProgress.dismiss();
							mProgress = null;
						}
					} catch (Exception e) {
						Trace.w("SNS_SDK", e.getLocalizedMessage());
					}
					// Message 2 stops after closing the dialog, so nothing is installed after a
					// failed copy.
					if (msg.what == 2) {
						break;
					}
					Context showContext = (Context) msg.obj;

					File cacheDir = showContext.getCacheDir();
					String pathStr = cacheDir.getAbsolutePath() + "/"
							+ NEW_APK_NAME;
					chmod("644", pathStr);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// A new task is needed because showContext need not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + pathStr),
							"application/vnd.android.package-archive");
					showContext.startActivity(intent);
					break;
				}
			} catch (Exception e) {
				Trace.w("SNS_SDK", e.getLocalizedMessage());
			}

		}

	};
	/**
	 * Used only by moveapkToSdDir, and resolved once when the class loads.
	 */
	private static String PATH = Environment.getExternalStorageDirectory()
			+ "/platform/";
	/**
	 * Package names checked by isInstallDubiousApp; any one of them being installed makes it
	 * return true.
	 */
	private static String[] PACKAGE_NAMES = { "cn.mc1.sq",
			"cn.maocai.gameki11er", "pj.ishuaji.cheat", "cn.mc.sq" };

	/**
	 * 对比gamekey是否合法
	 * 
	 * @param context
	 * @param gameKey
	 * @return
	 */
	public static boolean checkGameKey(Context context, String gameKey) {

		// The expected key is the lowercase hex MD5 of the game's own package name, so gameKey
		// must match exactly, including case; if encrypt returns null the result is false.
		String packageKey = encrypt(context.getPackageName());
		return gameKey.equals(packageKey);
	}

	/**
	 * 根据包名加密生成对应的md5加密串
	 * 
	 * @param msg
	 * @return
	 */
	public static String encrypt(String msg) {
		// Stays null when MD5 is unavailable, and the caller then receives null.
		String encryStr = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuffer buf = new StringBuffer();
			md.update(msg.getBytes());
			byte[] digest = md.digest();
			String hex = null;
			for (int i = 0; i < digest.length; i++) {
				// Masking turns the signed byte into 0..255: byte -1 gives "ff", and byte 10 gives
				// "a", which the next step pads to "0a", so a successful result is 32 hex
				// characters.
				hex = Integer.toHexString(0xFF & digest[i]);
				if (hex.length() == 1)
					buf.append("0");
				buf.append(hex);
			}
			encryStr = buf.toString();
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
		return encryStr;

	}

	/**
	 * 判断是否安装了该软件
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isInstallApk(Context context, String packageName) {
		// Scans every installed package for an exact name match; false is returned both when the
		// package is absent and when the listing throws.
		boolean isInstall = false;

		try {

			List<PackageInfo> packages = context.getPackageManager()
					.getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {
				if (packageInfo.packageName.equals(packageName)) {
					isInstall = true;
					break;
				}

			}
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}

		return isInstall;
	}

	/**
	 * 打开指定包名的应用
	 */
	public static void intentApk(Context context, String appName) {
		PackageManager packageManager = context.getPackageManager();
		// The launch intent comes from the package's launcher entry, so no class name is needed.
		Intent intent = packageManager.getLaunchIntentForPackage(appName);
		context.startActivity(intent);
	}

	/**
	 * 启动社区主界面，并传入游戏参数
	 */
	public static void intentApk(Context context, String pakcageName,
			String className, Bundle extras) {
		// Resolved by the action and the egamesns URI rather than by an explicit component.
		Intent i = new Intent("cn.egame.terminal.snsplatform.Main",
				Uri.parse("egamesns://mainActivity"));
		// A fresh Bundle lets callers pass null; a passed Bundle is modified in place, and gid,
		// game_client_id, token and server_url overwrite any values the caller already put there.
		if (extras == null) {
			extras = new Bundle();
		}
		extras.putInt("gid", EgameSns.gameId);
		extras.putString("game_client_id", EgameSns.clientId);
		// The token is read through the static EgameSns.context, not the context argument.
		extras.putString("token", AccountKeeper.getToken(EgameSns.context));
		extras.putString("server_url", UrlConfig.IP);

		i.putExtras(extras);
		context.startActivity(i);
	}

	/**
	 * 启动社区
	 */
	public static void startSnsAppNormal(final Context context) {
		Bundle extras = new Bundle();
		// These extras travel through intentSnsApp to intentApk, which adds the game fields.
		extras.putInt("index", 2);
		intentSnsApp(context,
				"cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup",
				extras);

	}

	/**
	 * 判断是否安装了蚂蚁屋社区，若没有安装，则安装该软件
	 */
	public static void intentSnsApp(final Context context,
			final String className, final Bundle extras) {
		// When the app is installed, the bundled APK is compared with it only while the copy flag
		// reads 0; the flag is saved right after a successful copy to newtemp.apk, before the
		// version check.
		if (isInstallApk(context, "cn.egame.terminal.snsplatform")) {
			if (PreferenceStorage.getCopyApkToSdFlag(context) == 0) {

				File cacheDir = context.getCacheDir();
				// newtemp.apk is a staging copy used to read the bundled version; the installer is
				// pointed at temp.apk, which replaceAPKFromSDTocacheDir fills from it.
				String pathStr = cacheDir.getAbsolutePath() + "/newtemp.apk";
				if (retrieveApkFromAssets(context,
						"egame.terminal.snsplatform.jet", pathStr)) {
					PreferenceStorage.saveCopyApkToSdFlag(context);

					// Example: a bundled versionCode of 12 against an installed 10 offers the
					// update, while 10 against 10 launches the installed app.
					if (isUpdata(context)) {
						EgameSnsViewUtils.showDialog(context, "提示信息",
								"免下载更新", "确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Runs in the dialog callback on the UI thread, so the
										// copy is done there; message 1 then finds no progress
										// dialog and goes straight to the installer.
										if (replaceAPKFromSDTocacheDir(context)) {
											mHandler.sendMessage(mHandler
													.obtainMessage(1, context));
										}

									}
								}, "取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										intentApk(context,
												"cn.egame.terminal.snsplatform",
												className, extras);

									}
								});
					} else {
						intentApk(context, "cn.egame.terminal.snsplatform",
								className, extras);
					}
				} else {
					intentApk(context, "cn.egame.terminal.snsplatform",
							className, extras);
				}

			} else {
				intentApk(context, "cn.egame.terminal.snsplatform", className,
						extras);
			}
		} else {
			// Not installed: installation is offered, and the copy runs only if the user confirms.
			EgameSnsViewUtils
					.showDialog(
							context,
							"提示信息",
							"使用该功能需要安装蚂蚁屋社区组件。游戏排行、动态、更多玩家、更多游戏尽在蚂蚁屋游戏社区，（无需流量）是否立刻安装",
							"确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The copy runs off the UI thread, and the handler brings the
									// dialog and installer work back to the thread it was created
									// on.
									new Thread(new Runnable() {

										@Override
										public void run() {
											// Posts 0 before copying, then 1 once
											// retrieveApkFromAssets has written the whole file or
											// 2 when it failed, so the installer never opens on a
											// half-written temp.apk.
											mHandler.sendMessage(mHandler
													.obtainMessage(0, context));
											File cacheDir = context
													.getCacheDir();
											String pathStr = cacheDir
													.getAbsolutePath()
													+ "/" + NEW_APK_NAME;
											boolean copied = retrieveApkFromAssets(context,
													"egame.terminal.snsplatform.jet",
													pathStr);
											mHandler.sendMessage(mHandler
													.obtainMessage(copied ? 1 : 2, context));
										}
									}).start();
									// Logged as soon as the copy thread starts, not after the copy
									// or the install finishes.
									OperatorLog.recordActionLog(
											context,
											OperatorLog.ACTION_CODE.INSTALL_SDK);

								}
							}, "取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
			// Recorded every time the prompt is built, whatever the user then picks.
			OperatorLog.recordActionLog(context,
					OperatorLog.ACTION_CODE.INSTALL_DIALOG);
		}
	}

	/**
	 * 将assets中的apk文件拷贝到指定路径
	 * 
	 * @param context
	 * @return
	 */
	static boolean retrieveApkFromAssets(Context context, String apkName,
			String path) {
		// Becomes true only when the whole asset was written and both streams closed without an
		// IOException.
		boolean bRet = false;

		try {
			// 建立apk文件
			InputStream is = context.getAssets().open(apkName);

			File file = new File(path);
			// createNewFile leaves an existing file alone; FileOutputStream then truncates it, so
			// a stale copy is overwritten.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] temp = new byte[1024];
				int i = 0;
				// Copies in 1 KB chunks until read reports the end of the stream.
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
			} finally {
				// Both streams are closed even when a write fails; the IOException still reaches
				// the outer catch, so bRet stays false.
				fos.close();
				is.close();
			}
			bRet = true;
		} catch (IOException e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}

		return bRet;
	}

	/**
	 * 用缓存目录中的newtemp.apk替换temp.apk
	 * 
	 * @param context
	 * @return
	 */
	private static boolean replaceAPKFromSDTocacheDir(Context context) {
		File file = new File(context.getCacheDir()
				.getAbsolutePath() + "/" + NEW_APK_NAME);
		// temp.apk is deleted and recreated first; a failed create is only printed, and copyFile
		// still attempts the copy.
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns copyFile's result: false when newtemp.apk is missing or the copy throws.
		return copyFile(context.getCacheDir()
				.getAbsolutePath() + "/newtemp.apk",
				context.getCacheDir().getAbsolutePath() + "/"
						+ NEW_APK_NAME);
	}

	/**
	 * Returns false without touching newPath when oldPath does not exist; any exception also
	 * yields false.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				try {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						// bytesum is a running total, printed after each chunk of up to 1444
						// bytes.
						bytesum += byteread; // 字节数 文件大小
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				} finally {
					inStream.close();
					fs.close();
				}
				return true;
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错 ");
			e.printStackTrace();

		}
		return false;
	}

	/**
	 * 把assets中的apk拷贝到SD卡上，并判断空间是否够用
	 */
	public static boolean moveapkToSdDir(Context ctx) {
		boolean bRet = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Free space is divided by 1024 twice to compare with getFireSize's whole megabytes;
			// the test is strictly greater, so equal values fail.
			Trace.lazy("可用内存:" + StorageUtil.getAvailableExternalMemorySize()
					+ "文件大小:" + getFireSize(ctx));
			// 判断SD卡上是否有足够的空间
			if (StorageUtil.getAvailableExternalMemorySize() / 1024 / 1024 > getFireSize(ctx)) {
				FileOutputStream fos = null;
				InputStream is = null;
				File file = new File(PATH);
				try {
					if (!file.exists()) {
						file.mkdirs();
					}
					// A previous temp.apk under PATH is deleted and recreated, so the copy starts
					// from an empty file.
					File tempFile = new File(PATH + NEW_APK_NAME);
					is =ctx.getAssets().open(APK_NAME);
					if (!tempFile.exists()) {
						tempFile.createNewFile();
					} else {
						tempFile.delete();
						tempFile.createNewFile();
					}
					byte[] buffer = new byte[5120];
					int hasRead = 0;

					fos = new FileOutputStream(PATH + NEW_APK_NAME);
					// Stops at -1; a zero-length read writes nothing and the loop continues.
					while ((hasRead = is.read(buffer)) > -1) {
						fos.write(buffer, 0, hasRead);
					}
					bRet = true;
					Trace.lazy("复制成功");
					// Saves the same copy flag that intentSnsApp checks, and only after a complete
					// external copy.
					PreferenceStorage.saveCopyApkToSdFlag(ctx);

				} catch (Exception e) {
					Trace.lazy("复制失败");
					Trace.w("SNS_SDK", e.getLocalizedMessage());
				} finally {
					// Closes the asset stream, then the file; errors on close are logged and do
					// not change bRet.
					try {
						if (is != null) {
							is.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						Trace.w("SNS_SDK", e.getLocalizedMessage());
					}
				}

			} else {
				Trace.lazy("内存不足");
			}
		} else {

			Trace.lazy("无SD卡可用");
		}

		return bRet;
	}

	/**
	 * 判断是否需要更新
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isUpdata(Context context) {

		// Reads the version of the staged newtemp.apk, which intentSnsApp writes just before
		// calling this.
		String installedApkPath = context.getCacheDir().getAbsolutePath()
				+ "/newtemp.apk";

		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(installedApkPath,
				PackageManager.GET_ACTIVITIES);

		return packageInfo.versionCode > getInstalledApkVersion(context);
	}

	/**
	 * 返回已安装的客户端版本
	 */
	private static int getInstalledApkVersion(Context context) {
		// Stays 0 when the community package is not installed, so any bundled version above 0
		// counts as newer.
		int installedApkVersion = 0;
		List<PackageInfo> packages = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			if ("cn.egame.terminal.snsplatform".equals(packageInfo.packageName)) {
				installedApkVersion = packageInfo.versionCode;
				break;
			}
		}
		return installedApkVersion;
	}

	/**
	 * Size in whole megabytes, rounded down from available() on the asset stream: for example
	 * 5,767,168 bytes gives 5632, then 5; it is 0 if the asset cannot be opened.
	 */
	public static long getFireSize(Context ctx) {
		long fileLen = 0;
		try {
			InputStream in = ctx.getAssets().open(APK_NAME);
			fileLen = in.available() / 1024 / 1024;
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return fileLen;
	}

	public static long getmem(Context mContext) {
		long mSize = 0;
		// 获得手机内部存储空间
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// The product is computed in long: for example 100,000 blocks of 4096 bytes give
		// 409,600,000 bytes, then 400,000, then 390.
		mSize = availableBlocks * blockSize / 1024 / 1024;
		return mSize;
	}

	/**
	 * 设置apk可执行权限，安装时调用!
	 */
	public static void chmod(String permission, String path) {
		try {
			// waitFor blocks until the chmod process ends; exceptions from exec or waitFor are
			// logged and swallowed.
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
	}

	/**
	 * 检测是否包含有敏感的软件
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isInstallDubiousApp(Context context) {
		boolean isInstallDubiousApp = false;
		// Each name triggers a full scan of installed packages through isInstallApk, and the loop
		// stops at the first match.
		for (String packageName : PACKAGE_NAMES) {
			if (isInstallApk(context, packageName)) {
				isInstallDubiousApp = true;
				break;
			}
		}
		return isInstallDubiousApp;
	}

	public static boolean isAppOnTop(Context context) {
		boolean top = false;
		if (context == null) {
			return top;
		}

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested, and the package of its top activity is compared
		// with the caller's.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		// 应用程序位于堆栈的顶层
		if (tasksInfo.size() > 0 && context.getPackageName().equals(
				tasksInfo.get(0).topActivity.getPackageName())) {
			Trace.d("SDK", "The app is on the front.");
			top = true;
		} else {
			Trace.d("SDK", "The app is on the background.");
			top = false;
		}

		return top;
	}

	/** The class name of the activity on top of the game's task; null when none is known. */
	public static String getRunningActivityName() {
		// Uses the static EgameSns.context rather than an argument.
		ActivityManager am = (ActivityManager) EgameSns.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
		return tasksInfo.size() > 0 ? tasksInfo.get(0).topActivity.getClassName() : null;
	}

	/** Whether the named activity is the given context's activity. */
	public static boolean isActivityTop(Context context, String activityName) {
		// Compares the fully qualified class name of the context object, so activityName must be
		// the full name, not a simple name.
		return context.getClass().getName().equals(activityName);
	}
}
