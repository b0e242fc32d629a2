/*
 * Saves an image to the device's MediaStore image collection and reports the result to native code
 * through saveWallpaperCallback. The image comes either from a file path or from one of three
 * bundled drawables. Work runs on the caller's thread, with the progress dialog shown around it.
 */
package com.fentebex;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import cn.peltevan.game.maddragon.R;

public class SaveWallpaper 
{
	public static void saveWallToAlbum(String _imagePath,boolean _inAPK) 
	{
		Cocos2dHelper.debug("Wallpaper", "saving " + _imagePath);
		Cocos2dHelper.showProgressDialog();
		try{	
			String mediaURL = null;
			// A path outside the APK is passed straight to insertImage. Otherwise the name is
			// matched case-insensitively against the three poster files.
			if(!_inAPK){
				mediaURL = MediaStore.Images.Media.insertImage(
				    Cocos2dHelper.getContext().getContentResolver(),
				    _imagePath, "cave", "cave");
			}else{
				// A name matching no poster leaves mediaURL null, so the callback gets false
				// without anything being inserted.
				if(_imagePath.equalsIgnoreCase("poster01.jpg")){
					mediaURL = MediaStore.Images.Media.insertImage(
							Cocos2dHelper.getContext().getContentResolver(),
							BitmapFactory.decodeResource(Cocos2dHelper.getContext().getResources(), R.drawable.poster01), "cave", "cave");	
				}else if(_imagePath.equalsIgnoreCase("poster02.jpg")){
					mediaURL = MediaStore.Images.Media.insertImage(
							Cocos2dHelper.getContext().getContentResolver(),
							BitmapFactory.decodeResource(Cocos2dHelper.getContext().getResources(), R.drawable.poster02), "cave", "cave");	
				}else if(_imagePath.equalsIgnoreCase("poster03.jpg")){
					mediaURL = MediaStore.Images.Media.insertImage(
							Cocos2dHelper.getContext().getContentResolver(),
							BitmapFactory.decodeResource(Cocos2dHelper.getContext().getResources(), R.drawable.poster03), "cave", "cave");	
				}
			}
			Cocos2dHelper.hideProgressDialog();
			saveWallpaperCallback(mediaURL != null);
			
		} catch (Exception e) {
			e.printStackTrace();
			Cocos2dHelper.hideProgressDialog();
			saveWallpaperCallback(false);
		}
	}

	private static boolean hasExternalMedia() {
		return Environment.MEDIA_MOUNTED.equals(Environment.MEDIA_MOUNTED);
	}
	/**
	 * Implemented in native code. It receives true only when insertImage returned a URL.
	 */
	private static native void saveWallpaperCallback(boolean result);
}
