/*
 * Tests the SDK bootstrap that loads module classes, initializes them in a fixed order, maps
 * placeholder activity names to real classes and rechecks module versions through shared
 * preferences. Stub modules append to ModuleCalls.calls, so tests compare that list with the
 * expected sequence. newProcess() resets the bootstrap's static state so each test, and the second
 * start in the cache test, behaves like a fresh process.
 */
package com.wiyun.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fentebex.maddragonmt.MadDragon;
import com.wiyun.modules.Core;
import com.wiyun.modules.ModuleCalls;
import com.wiyun.sdk.activity.CustomBorderlessDialog;
import com.wiyun.sdk.activity.WiGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {

    private Activity game;

    /** A new process: the bootstrap's static state as the class starts. */
    private static void newProcess() {
        for (String field : new String[] { "appContext", "appKey", "appSecret", "appChannel", "coreClass", "pluginClass",
                "statsClass", "supportClass", "loader", "sdkClassLoader", "currentActivity" }) {
            ReflectionHelpers.setStaticField(WiGameBootstrap.class, field, null);
        }
        // initialized is a primitive flag and cannot be nulled like the fields above.
        ReflectionHelpers.setStaticField(WiGameBootstrap.class, "initialized", false);
        WiGameBootstrap.moduleClasses.clear();
        WiGameBootstrap.exchangedActivities.clear();
        WiGameBootstrap.activityMap.clear();
        ModuleCalls.calls.clear();
    }

    @Before
    public void setUp() {
        newProcess();
        game = Robolectric.buildActivity(MadDragon.class).setup().get();
    }

    private SharedPreferences prefs() {
        return game.getSharedPreferences(SdkPrefs.PREFS, Context.MODE_PRIVATE);
    }

    @Test
    public void initializeLoadsAndInitsEveryModule() {
        // Key and secret reach the modules untouched, spaces included, as the recorded strings
        // show; only stats also receives the channel 1000.
        WiGameBootstrap.initialize(game, " key ", "secret", "1000");
        assertEquals(List.of("core.init  key  secret", "stats.init  key  secret 1000", "support.init",
                "plugin.init  key  secret", "leaderboard.init"), ModuleCalls.calls);
        assertEquals(WiGameActivity.class, WiGameBootstrap.exchangedActivities.get("plugin.Home"));
        assertEquals(CustomBorderlessDialog.class, WiGameBootstrap.exchangedActivities.get("plugin.Dialog"));
        // Two of the four mapped names are checked by value.
        assertEquals(4, WiGameBootstrap.exchangedActivities.size());
        assertNotNull(WiGameBootstrap.setWrappedCallbackMapMethod);
        assertSame(game, WiGameBootstrap.getCurrentActivity());
        // initialize records a lastcheck time in the SDK preferences.
        assertTrue(prefs().getLong("lastcheck", 0) > 0);

        // dispatchActivity hands the activity to the core module.
        WiGameBootstrap.dispatchActivity(game);
        assertSame(game, Core.activity);

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switching the active wifi network from DISCONNECTED to CONNECTED shows
        // isNetworkAvailable follows its state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(WiGameBootstrap.isNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(WiGameBootstrap.isNetworkAvailable());
    }

    @Test
    public void emptyKeyShowsTheToastAndLoadsNothing() {
        // A key of only spaces counts as empty: a toast appears, no core class is loaded, no
        // module is called, and network availability reports false.
        WiGameBootstrap.initialize(game, "  ", "secret", "1000");
        assertEquals("您的appKey有问题，请检查你的应用配置是否正确。", ShadowToast.getTextOfLatestToast());
        assertNull(WiGameBootstrap.coreClass);
        assertTrue(ModuleCalls.calls.isEmpty());
        assertFalse(WiGameBootstrap.isNetworkAvailable());
    }

    @Test
    public void bootBeforeInitializeBootsTheModulesOnce() {
        WiGameBootstrap.boot(game);
        WiGameBootstrap.boot(game);
        // Calling boot twice records each module's bootinit once, in an order unlike initialize's.
        assertEquals(List.of("core.bootinit", "support.bootinit", "plugin.bootinit", "stats.bootinit"), ModuleCalls.calls);
    }

    @Test
    public void changedModuleVersionIsTakenAfreshAndReinitialized() {
        WiGameBootstrap.initialize(game, "key", "secret", "1000");
        ModuleCalls.calls.clear();
        // Storing support version "0" and a lastcheck of 1 makes checkUpdate treat the module as
        // changed and the check as due; only support is deinitialized and reinitialized, its
        // version becomes "1", and lastcheck moves forward.
        prefs().edit().putString("module.support", "0").putLong("lastcheck", 1).commit();
        SdkPrefs.checkUpdate();
        assertEquals(List.of("support.deinit", "support.init"), ModuleCalls.calls);
        assertEquals("1", prefs().getString("module.support", null));
        assertTrue(prefs().getLong("lastcheck", 0) > 1);
    }

    @Test
    public void crackDetectClearsTheModuleCacheOnce() throws Exception {
        WiGameBootstrap.initialize(game, "key", "secret", "1000");
        File cache = game.getDir(ModuleLoader.CACHE_DIR, Context.MODE_PRIVATE);
        // The first start leaves the module cache empty; after a simulated restart the five module
        // jars are copied there and the core class still loads.
        assertEquals(0, cache.listFiles().length);

        newProcess();
        WiGameBootstrap.initialize(game, "key", "secret", "1000");
        String[] copies = cache.list();
        Arrays.sort(copies);
        assertArrayEquals(new String[] { "core.jar", "leaderboard.jar", "plugin.jar", "stats.jar", "support.jar" }, copies);
        assertNotNull(WiGameBootstrap.coreClass);
    }
}
