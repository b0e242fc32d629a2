/*
 * Prints what it observes instead of asserting, so a run is read from standard output and fails
 * only on an exception. start() resolves and shows the launcher activity, follows the splash one
 * hop, and leaves the result in current. The other runs call start() first, and only bootstrap
 * reads current. launch() builds any activity from its class name, retargeting the given intent to
 * that class.
 */
package cn.peltevan.game.maddragon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import com.android.providers.media.GalleryProvider;
import com.fentebex.Analytics;
import com.fentebex.Cocos2dHelper;
import com.fentebex.SaveWallpaper;
import com.fentebex.maddragonmt.PayCode;
import com.peltevan.checkupdate.UpdataService;
import com.peltevan.checkupdate.UpdateTest;
import com.peltevan.checkupdate.stub.UpdateServer;

import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.wiyun.modules.ModuleCalls;
import com.wiyun.sdk.WiGameBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * The host's part, not a test: starts the launcher activity that the manifest names, lets the
 * main looper run through the splash and prints which activity shows; the other runs start the
 * program the same way and then make the calls that the engine or the outside world would make.
 * Run by the README's commands only (surefire leaves it out of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {

    /**
     * Activity that start() left showing; null until start() has run.
     */
    private Activity current;

    /** The engine's calls after the start: exit dialog, progress, wallpaper, analytics, pay codes. */
    @Test
    public void calls() throws Exception {
        // The provider registered under authority media receives the wallpaper save, so its rows
        // can be printed afterwards.
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        start();
        Cocos2dHelper.showExitGameAlert("Exit", "Leave the game?", "Yes", "No");
        System.out.println("exit dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        System.out.println("version " + Cocos2dHelper.getVersionNumber() + ", rooted " + Cocos2dHelper.isPhoneRooted());
        SaveWallpaper.saveWallToAlbum("Poster01.jpg", true);
        System.out.println("gallery: " + GalleryProvider.rows);
        Analytics.startSession("key");
        Analytics.logEventWithParams("level_end,3,level,120,score");
        System.out.println("MM code of IAP_1: " + new PayCode().getMMPayCode(PayCode.KEY_IAP_1));
    }

    /**
     * The update server stand-in holds a newer build: the start shows the update dialog; update
     * starts UpdataService (System.exit is stopped, as the process would end there), which
     * downloads the APK and posts the install notification.
     */
    @Test
    public void update() throws Exception {
        UpdateServer server = new UpdateServer();
        // The server's address goes into checkupdate.server before start(), so the check made
        // during the start contacts it.
        System.setProperty("checkupdate.server", server.start());
        server.publish("cn.peltevan.game.maddragon", "1000", "MadDragon", "1.1", 0, new byte[100000]);
        // UpdateTest.NoExit turns System.exit into a SecurityException, which is caught below so
        // the run continues.
        System.setSecurityManager(new UpdateTest.NoExit());
        start();
        // Up to 100 rounds of 50 ms, about 5 s, idling the main looper each time until the update
        // dialog appears.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + shadowOf(dialog).getMessage());
        try {
            // Pressing the positive button is where System.exit would end the process.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            System.out.println("update pressed: " + e.getMessage());
        }
        Intent service;
        // Robolectric only records started services, so the recorded intents are drained and
        // UpdataService is created by hand, with external storage mounted first for the download.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(UpdataService.class.getName())) {
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
                Robolectric.buildService(UpdataService.class, service).create();
            }
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 100 rounds of 50 ms; the first notification with a content intent is the
        // install one, after which the security manager is removed and the server stopped.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                System.out.println("notification: " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText());
                if (n.contentIntent != null) {
                    System.out.println("install: " + shadowOf(n.contentIntent).getSavedIntent());
                    System.setSecurityManager(null);
                    server.stop();
                    return;
                }
            }
        }
    }

    /** The push service's broadcast after the start, then the notification's page opened. */
    @Test
    public void push() throws Exception {
        start();
        String message = "{\"type\":2,\"kind\":0,\"title\":\"Dragon Run\",\"describe\":\"Run from the dragon\",\"score\":\"4\","
                + "\"download\":10,\"info\":\"12 MB\",\"url\":\"http://127.0.0.1:1/game.apk\",\"icon\":\"\",\"image\":[\"http://127.0.0.1:1/a.png\"]}";
        Context app = RuntimeEnvironment.getApplication();
        // Category set to the app's package name, as PushTest's push() also does.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText());
            // Each notification's saved intent names the page to open; it is launched and two of
            // its text views are printed.
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            Activity page = launch(open.getComponent().getClassName(), open);
            System.out.println("showing: " + page.getClass().getName() + ": "
                    + ((TextView) page.findViewById(R.id.tv_commentAuthor)).getText() + ", "
                    + ((TextView) page.findViewById(R.id.tv_downnumber)).getText());
        }
    }

    /** The engine's module bootstrap after the start: the modules that load and what they were told. */
    @Test
    public void bootstrap() throws Exception {
        start();
        // Uses current, so start() must have run first.
        WiGameBootstrap.initialize(current, "app-key", "app-secret", "1000");
        WiGameBootstrap.dispatchActivity(current);
        System.out.println("module calls: " + ModuleCalls.calls);
        System.out.println("exchanged activities: " + WiGameBootstrap.exchangedActivities);
        System.out.println("network available: " + WiGameBootstrap.isNetworkAvailable());
    }

    @Test
    public void start() throws Exception {
        // Queries activities matching MAIN and LAUNCHER in the app's package and takes the first;
        // get(0) throws if the manifest declares none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity shown = launch(info.activityInfo.name, launcher);
        System.out.println("showing: " + shown.getClass().getName());
        // Four seconds of main-looper time lets the splash's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(shown).getNextStartedActivity();
        // Only one hop: the next activity is launched only when the splash started one and
        // finished itself.
        if (next != null && shown.isFinishing()) {
            shown = launch(next.getComponent().getClassName(), next);
        }
        System.out.println("showing: " + shown.getClass().getName());
        current = shown;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(String name, Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
    }
}
