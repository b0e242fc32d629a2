package cn.egame.terminal.snsforgame;

import android.graphics.Bitmap;

/**
 * The game's callback that gives the float view a picture of the game. It is called off the
 * main thread.
 */
public interface AsyncScreenshot {
	Bitmap getScreenshot();
}
