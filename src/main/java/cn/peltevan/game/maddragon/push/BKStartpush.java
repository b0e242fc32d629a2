/*
 * Application subclass whose creation runs only the default Application setup.
 */
package cn.peltevan.game.maddragon.push;

import android.app.Application;

public class BKStartpush extends Application {
	public BKStartpush() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
