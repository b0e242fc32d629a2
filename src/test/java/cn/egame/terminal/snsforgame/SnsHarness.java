package cn.egame.terminal.snsforgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.server.online.TimeRecorder;
import cn.egame.terminal.snsforgame.server.pool.HttpThreadPool;
import cn.egame.terminal.snsforgame.server.receiver.EgameSnsReceiverManager;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.stub.SnsServer;
import cn.egame.terminal.snsforgame.utils.Trace;

import com.fentebex.maddragonmt.MadDragon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The social SDK under test: one stand-in server for the JVM (UrlConfig keeps its first
 * address), the game's MadDragon as the activity that the engine hands to the SDK, and the
 * device's answers (imsi, network, running task) set as a phone would give them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SnsHarness {
    static SnsServer server;
    static int imsis;
    static final int GID = 7;
    MadDragon game;
    String imsi;

    @Before
    public void device() throws Exception {
        if (server == null) {
            server = new SnsServer();
            System.setProperty("sns.server", server.start());
            server.addGame(GID, "client7", "MadDragon", "跑酷", "20M", "peltevan");
            server.addGame(8, "client8", "Dragon Two", "跑酷", "30M", "peltevan");
            server.addGame(9, "client9", "Other Game", "棋牌", "5M", "someone");
            server.addPlayer(GID, "460000000000001", "Alice", 900);
            server.addPlayer(GID, "460000000000002", "Bob", 100);
        }
        imsi = "46001" + (++imsis);
        game = Robolectric.buildActivity(MadDragon.class).setup().get();
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
        network(true);
        onTop(game.getPackageName(), MadDragon.class.getName());
    }

    /**
     * A new process: the requests still queued are answered first, so that none lands in the
     * next test, then the SDK's static state is as its classes start.
     */
    @After
    public void exit() throws InterruptedException {
        if (EgameSns.gameState) {
            EgameSns.gameExit();
        }
        drain();
        for (String field : new String[] { "accessToken", "imsiStr" }) {
            ReflectionHelpers.setStaticField(AccountKeeper.class, field, "");
        }
        ReflectionHelpers.setStaticField(AccountKeeper.class, "uid", 0);
        ReflectionHelpers.setStaticField(EgameSns.class, "lastTime", 0L);
        ReflectionHelpers.setStaticField(EgameSns.class, "context", null);
        EgameSns.isInstalledApk = false;
        Trace.IS_DEBUG_MODE = false;
    }

    /** Lets the requests queued so far, and their answers on the main thread, run. */
    static void drain() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        HttpThreadPool.getInstance().execute(drained::countDown);
        drained.await(20, TimeUnit.SECONDS);
        idle();
    }

    void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    void onTop(String pkg, String activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, activity);
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * What gameInit does once its argument and key checks have passed (the key check stays in
     * force, so no valid key is made): the network check, the SDK's state, receivers, online
     * time, then the startup chain. Waits until the chain's last answer is stored.
     */
    void startBehindKeyCheck(int gameId) throws Exception {
        ReflectionHelpers.callStaticMethod(EgameSns.class, "isNetworkConnected", ClassParameter.from(Context.class, game));
        EgameSns.context = game;
        EgameSns.gameId = gameId;
        EgameSns.clientId = "client7";
        EgameSns.clientSecret = "secret7";
        EgameSns.gameState = true;
        EgameSnsReceiverManager.init(game);
        TimeRecorder.getInstance(game).start();
        ReflectionHelpers.callStaticMethod(EgameSns.class, "switchServer");
        waitFor(() -> PreferenceStorage.getYouMaybeInterest(game) != null);
    }

    /** A public call after the SDK's 500 ms throttle has passed. */
    void call(Runnable publicCall) {
        ReflectionHelpers.setStaticField(EgameSns.class, "lastTime", 0L);
        publicCall.run();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
