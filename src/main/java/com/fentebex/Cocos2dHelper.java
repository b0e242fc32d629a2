/*
 * Static UI helper bound to one Activity context given to init. init must run first, because every
 * other UI method casts mContext to Activity and uses the dialog that init creates. Dialog work is
 * posted through runOnUiThread, so callers on any thread can use these methods. The progress
 * dialog and the main-thread Handler are created once inside the runnable that init posts, so they
 * stay null until the UI thread runs it. The class also has checks for a rooted device and the
 * app's version name.
 */
package com.fentebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import cn.peltevan.game.maddragon.R;

import java.io.File;

public class Cocos2dHelper 
{
	private static Context mContext = null;
	
	private static Dialog  alertDialog = null;
	private static ProgressDialog mProgressDlg = null;
	
	private static Handler sMainThreadHandler = null;
	
	public static boolean mEnableDebug = false;
	public static boolean mIsSlowDevice = true;
	
	/**
	 * Stores the context on each call but builds the dialog only while mProgressDlg is null. new
	 * Handler() runs inside run(), so it binds to the UI thread's looper. That handler is what
	 * lets runOnMainThread reach the UI thread.
	 */
	public static void init(Context _mContext) 
	{
		mContext = _mContext;
		if (mProgressDlg == null) {
			((Activity)mContext).runOnUiThread(new Runnable() {								
				public void run() {
					mProgressDlg = new ProgressDialog(mContext);
					mProgressDlg.setCancelable(false);
					mProgressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE) ;
					mProgressDlg.setMessage("Please wait ...");
					if (sMainThreadHandler == null) {
						sMainThreadHandler = new Handler();
					}
				}
			});
		}
	}

	public static Context getContext() 
	{
		return mContext;
	}
		
	/**
	 * Needs init's posted runnable to have already run, or mProgressDlg is still null. The message
	 * is reset before every show.
	 */
	public static void showProgressDialog()
	{
		((Activity)mContext).runOnUiThread(new Runnable() {								
			public void run() {
				mProgressDlg.setMessage("Please wait ...");
				mProgressDlg.show();
			}
		});
	}
	
	public static void hideProgressDialog()
	{
		((Activity)mContext).runOnUiThread(new Runnable() {								
			public void run() {
				mProgressDlg.dismiss();
			}
		});
	}

	/**
	 * Once init's runnable has created the handler, r is queued on the UI thread. Before that, r
	 * is dropped without running.
	 */
	public static void runOnMainThread(Runnable r) {
		if (sMainThreadHandler != null) {
			sMainThreadHandler.post(r);
		}
	}
	
	public static void debug(String tag, String message) {
		if (mEnableDebug) {
			Log.d(tag, message);
		}
	}
	
	/**
	 * The dialog is built on the first call only and kept in alertDialog, so later calls show the
	 * first title, message and labels whatever is passed. The positive button finishes the
	 * activity, the negative button only closes the dialog, and any exception while building or
	 * showing is swallowed.
	 */
	public static void showExitGameAlert(final String _title, final String _message, final String _yes, final String _no)
	{
		Log.e("MadDragon", "showExitGameAlert");

		((Activity)mContext).runOnUiThread(new Runnable() {								
			public void run() {
				try{
					if (alertDialog == null) 
					{					
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
						alertBuilder.setTitle(_title);
						alertBuilder.setCancelable(true);
						alertBuilder.setMessage(_message);
						alertBuilder.setPositiveButton(_yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((Activity)mContext).finish();
							}
						});
						alertBuilder.setIcon(R.drawable.icon_mm);
						alertBuilder.setNegativeButton(_no, null);				
						alertDialog = alertBuilder.create();	
					}
					alertDialog.show();
				}catch(Exception e){}
			}
		});
	}
	public static boolean isSlowDevice()
	{
		return false;
	}
	
	/**
	 * Returns true when the build tags contain test-keys or when /system/app/Superuser.apk exists.
	 * Any throwable from the file check falls through to false.
	 */
	public static boolean isPhoneRooted(){
	    String buildTags = android.os.Build.TAGS;
	    if (buildTags != null && buildTags.contains("test-keys")) {
	        return true;
	    }
	    try {
	        File file = new File("/system/app/Superuser.apk");
	        if (file.exists()) {
	            return true;
	        }
	    } catch (Throwable e1) {
	    }
	    return false;
	}
	 /**
	  * Reads versionName of this app's own package. If the lookup throws, the stack trace is
	  * printed and the initial value is returned.
	  */
	 public static String getVersionNumber() 
     {
     	String versionString = "";         
     
     	try 
     	{
     		PackageInfo  packInfo = ((Activity)mContext).getPackageManager().getPackageInfo(((Activity)mContext).getPackageName(),0);
     		versionString = packInfo.versionName;			
     	} catch (Exception e) 
     	{
     		e.printStackTrace();
     	}
     	
     	return versionString;	
     }
}
