package com.fentebex.maddragonmt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fentebex.Cocos2dHelper;
import com.peltevan.checkupdate.CheckUpdate;
import com.peltevan.localpush.LocalPush;

import cn.peltevan.game.maddragon.R;

/**
 * The game's main activity. The engine's own view is native code that is not here, so a plain
 * view stands in its place.
 */
public class MadDragon extends Activity {

	private static Context mContext = null;

	public static Context getContext() {
		return mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(new View(this));
		Cocos2dHelper.init(this);
		CheckUpdate.checkUpdate(this, R.drawable.icon);
		LocalPush.startLocalPush(this, MadDragon.class.getName(), getString(R.string.app_name), R.drawable.icon);
	}
}
