package com.wiyun.sdk.activity;

import android.app.Activity;

/**
 * An activity that WiGameBootstrap hands to the modules, which exchange it for their own screens.
 */
public class WiGameActivity extends Activity {
}
