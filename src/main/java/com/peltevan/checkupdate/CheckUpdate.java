/*
 * Checks for a newer version of the running app on a background thread and asks the user to
 * update. The worker reads the package name, version name and manifest meta-data, asks
 * NetTools.checkUpdate for an UpdateInfo, saves it with writeVersionInfo and then posts a message
 * to _mUIThreadHandler, which shows a forced or an optional dialog. The dialog's update button
 * starts UpdataService, which reads the saved info back through getVersionInfo, so saving must
 * come before the message is sent. The static _context set by the worker is shared with the
 * handler and the click listener, and the update and exit buttons both finish the activity and end
 * the process.
 */
package com.peltevan.checkupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.peltevan.checkupdate.net.NetTools;
import com.peltevan.checkupdate.net.UpdateInfo;

public class CheckUpdate {

    /**
     * Dialog button ids mapped to roles: onClick tells the buttons apart only by these values, so
     * negative means exit, positive means update and neutral means cancel.
     */
    private static final int EXIT_BUTTON = DialogInterface.BUTTON_NEGATIVE;
    private static final int OK_BUTTON = DialogInterface.BUTTON_POSITIVE;
    private static final int CANCEL_BUTTON = DialogInterface.BUTTON_NEUTRAL;
    private static final int HANDLER_SHOW_ENFORCE = 1;
    private static final int HANDLER_SHOW_HAS = 2;
    /**
     * Set true inside the worker's run and false again at its end; while it is true, checkUpdate
     * starts no new thread.
     */
    private static boolean _isChecking = false;

    private static AlertDialog.Builder _builder;
    /**
     * Context of the last check that found an update; the listener casts it to Activity, so the
     * update and exit buttons need an Activity here.
     */
    private static Context _context;
    /**
     * Built with no looper argument, so it is bound to the looper of the thread that initializes
     * this class.
     */
    private static Handler _mUIThreadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Forced update: only update and exit buttons, so the user cannot dismiss the
                // dialog and keep using the app.
                case HANDLER_SHOW_ENFORCE: {
                    _builder = new AlertDialog.Builder(_context);
                    _builder.setMessage(STRING_ENFORCE);// 设置内容
                    _builder.setTitle(STRING_TITLE);// 设置标题
                    // 设置确定按钮
                    _builder.setPositiveButton(STRING_UPDATE, _OnClickListener());
                    // 设置退出按钮
                    _builder.setNegativeButton(STRING_EXIT, _OnClickListener());
                    // 创建一个AlertDialog对话框
                    _builder.create().show();
                    break;
                }
                // Optional update: the neutral cancel button just closes the dialog.
                case HANDLER_SHOW_HAS: {
                    _builder = new AlertDialog.Builder(_context);
                    _builder.setMessage(STRING_HAS);// 设置内容
                    _builder.setTitle(STRING_TITLE);// 设置标题
                    // 设置确定按钮
                    _builder.setPositiveButton(STRING_UPDATE, _OnClickListener());
                    // 设置取消按钮
                    _builder.setNeutralButton(STRING_CANCEL, _OnClickListener());
                    // 创建一个AlertDialog对话框
                    _builder.create().show();
                    break;
                }
            }
        }
    };
    /**
     * Created lazily by _OnClickListener() and shared by both dialogs.
     */
    private static DialogInterface.OnClickListener _OnClickListener = null;

    /**
     * Public and non-final, so callers can replace these texts before a check.
     */
    public static String STRING_TITLE = "版本更新提示";
    public static String STRING_ENFORCE = "有新版本需要更新，为强制更新，是否需要更新？（如果不更新，软件将会退出）";
    public static String STRING_HAS = "有新版本更新，是否需要更新版本？";

    public static String STRING_UPDATE = "更新";
    public static String STRING_CANCEL = "取消";
    public static String STRING_EXIT = "退出";

    /**
     * The icon resource id is saved with the update info and used later by UpdataService as the
     * notification icon; the method returns at once and the work runs on a new thread.
     */
    public static void checkUpdate(final Context context, final int icon) {
        if (!_isChecking) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    _isChecking = true;
                    try {
                        String bundleid = context.getPackageName();
                        PackageManager packageManager = context.getPackageManager();
                        PackageInfo packInfo = packageManager.getPackageInfo(bundleid, 0);
                        ApplicationInfo info = packageManager.getApplicationInfo(bundleid, PackageManager.GET_META_DATA);
                        String version = packInfo.versionName;

                        // String concatenation turns a missing channel key into the text "null"; a
                        // missing notificationId reads as 0 from getInt.
                        String channel = "" + info.metaData.get("channel");
                        int notificationId = info.metaData.getInt("notificationId");

                        // A null result means no update: nothing is saved and no dialog is shown.
                        UpdateInfo updateInfo = NetTools.checkUpdate(bundleid, channel, version);
                        if (updateInfo != null) {
                            Message msg = _mUIThreadHandler.obtainMessage();
                            // Value 0 gives the optional dialog and 1 the forced one; any other
                            // value leaves what at 0, which matches no case, so the info is saved
                            // but no dialog appears.
                            if (updateInfo.must_update == 0) {
                                msg.what = HANDLER_SHOW_HAS;
                            } else if (updateInfo.must_update == 1) {
                                msg.what = HANDLER_SHOW_ENFORCE;
                            }
                            // Assigned before the message is sent so the handler and listener see
                            // this context.
                            _context = context;
                            updateInfo.notificationId = notificationId;
                            updateInfo.icon = icon;
                            // Saved first so UpdataService, started from the dialog, finds this
                            // info in preferences.
                            writeVersionInfo(context, updateInfo);
                            msg.sendToTarget();
                        }
                    } catch (Exception e) {
                    }
                    // Reached after success or after a swallowed exception, so a later call can
                    // check again.
                    _isChecking = false;
                }
            };
            new Thread(runnable).start();
        }
    }

    private static DialogInterface.OnClickListener _OnClickListener() {
        if (_OnClickListener != null) {
            return _OnClickListener;
        }
        _OnClickListener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only dismisses; the app keeps running.
                if (which == CANCEL_BUTTON) {
                    dialog.dismiss();
                } else if (which == OK_BUTTON) {
                    dialog.dismiss();
                    // The download service is started before the activity finishes and
                    // System.exit(0) ends the process.
                    Intent msgIntent = new Intent(_context, UpdataService.class);
                    _context.startService(msgIntent);
                    ((Activity) _context).finish();
                    System.exit(0);
                } else if (which == EXIT_BUTTON) {
                    if (_context != null) {
                        ((Activity) _context).finish();
                    }
                    System.exit(0);
                }
            }
        };
        return _OnClickListener;
    }

    /**
     * Reads back the fields stored by writeVersionInfo; with nothing stored yet it gives empty
     * strings, must_update 0, notificationId 123 and icon 0.
     */
    public static UpdateInfo getVersionInfo(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences("updateinfo", Context.MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.gamename = preferences.getString("gamename", "");
        updateInfo.bundleid = preferences.getString("bundleid", "");
        updateInfo.channel = preferences.getString("channel", "");
        updateInfo.version = preferences.getString("version", "");
        updateInfo.download_link = preferences.getString("download_link", "");
        updateInfo.must_update = preferences.getInt("must_update", 0);
        updateInfo.notificationId = preferences.getInt("notificationId", 123);
        updateInfo.icon = preferences.getInt("icon", 0);
        return updateInfo;
    }

    /**
     * commit writes synchronously and overwrites all eight keys; here it runs on the worker
     * thread.
     */
    public static void writeVersionInfo(Context mContext, UpdateInfo updateInfo) {
        SharedPreferences preferences = mContext.getSharedPreferences("updateinfo", Context.MODE_PRIVATE); // 存在则打开它，否则创建新的Preferences
        preferences.edit()
                .putString("gamename", updateInfo.gamename)
                .putString("bundleid", updateInfo.bundleid)
                .putString("channel", updateInfo.channel)
                .putString("version", updateInfo.version)
                .putString("download_link", updateInfo.download_link)
                .putInt("must_update", updateInfo.must_update)
                .putInt("notificationId", updateInfo.notificationId)
                .putInt("icon", updateInfo.icon)
                .commit();
    }

}
