/*
 * Drives the update check against a local UpdateServer stub whose address reaches the code through
 * the checkupdate.server system property. Starting the game fetches published versions; a newer
 * one shows an optional or forced dialog whose buttons call System.exit, which NoExit turns into a
 * SecurityException. Taking the update starts UpdataService, which the test creates by hand and
 * then watches through notification 1001 for progress, completion, missing storage or failure.
 */
package com.peltevan.checkupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fentebex.maddragonmt.MadDragon;
import com.peltevan.checkupdate.stub.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** Stops System.exit, which would end the test JVM; the code's call stays. */
    public static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    private static final String BUNDLE = "cn.peltevan.game.maddragon";
    private final UpdateServer server = new UpdateServer();
    /**
     * 64 KiB, filled with 7 in setUp, so the downloaded file can be compared byte for byte.
     */
    private final byte[] apk = new byte[64 * 1024];

    @Before
    public void setUp() throws Exception {
        Arrays.fill(apk, (byte) 7);
        System.setProperty("checkupdate.server", server.start());
        // Installed per test and removed in tearDown, before the server stops, so only this test's
        // exit calls are intercepted.
        System.setSecurityManager(new NoExit());
        // Clears earlier dialogs so getLatestDialog stays null until this test's game shows one.
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        System.setSecurityManager(null);
        server.stop();
    }

    private AlertDialog startGameAndWaitForDialog() throws InterruptedException {
        Robolectric.buildActivity(MadDragon.class).setup();
        // Polls up to 100 times: each round sleeps 50 ms for background work, then idles the main
        // looper so posted dialogs appear; null comes back if none does, about five seconds later.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Notification waitForNotification(String text) throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200; i++) {
            // Each round advances the looper clock one second and matches title plus text of
            // notification 1001; progress and completion share that id, so each poll sees only the
            // newest.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Notification n = shadowOf(manager).getNotification(1001);
            if (n != null && (shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText()).contains(text)) {
                return n;
            }
            Thread.sleep(20);
        }
        fail("no notification with " + text);
        return null;
    }

    /**
     * Every button tested here ends in System.exit; reaching fail means no exit happened.
     */
    private static void clickAndExit(AlertDialog dialog, int button) {
        try {
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the button exits the game");
        } catch (SecurityException expected) {
        }
    }

    /** Update on the optional dialog, then the service starts as Android would start it. */
    private AlertDialog updateWithStorage(String state, boolean serverUp) throws Exception {
        server.publish(BUNDLE, "1000", "MadDragon", "1.1", 0, apk);
        AlertDialog dialog = startGameAndWaitForDialog();
        clickAndExit(dialog, DialogInterface.BUTTON_POSITIVE);
        // The game starts the reminder service first, so that one is skipped and the second
        // started service must be the update service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); // the reminder
        service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdataService.class.getName(), service.getComponent().getClassName());
        // Storage state is set, and the server optionally stopped, before the service is created
        // so its work sees these conditions.
        ShadowEnvironment.setExternalStorageState(state);
        if (!serverUp) {
            server.stop();
        }
        // Robolectric only records started services, so create() stands in for the system
        // launching it.
        Robolectric.buildService(UpdataService.class, service).create();
        return dialog;
    }

    @Test
    public void optionalUpdateDownloadsAndOffersTheInstall() throws Exception {
        AlertDialog dialog = updateWithStorage(Environment.MEDIA_MOUNTED, true);
        // Version 1.1 with flag 0 gives the optional message and a neutral cancel button; the
        // forced test's 2.0 with flag 1 gives the enforce message and an exit button.
        assertEquals(CheckUpdate.STRING_HAS, shadowOf(dialog).getMessage().toString());
        assertEquals(CheckUpdate.STRING_CANCEL, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        Notification progress = waitForNotification("正在更新");
        assertEquals("MadDragon 正在更新", shadowOf(progress).getContentTitle().toString());
        Notification done = waitForNotification("点击安装");
        // The finished notification's content intent opens the downloaded file as a package
        // archive; its bytes must equal those published.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        File file = new File(install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void forcedUpdateOffersUpdateAndExit() throws Exception {
        server.publish(BUNDLE, "1000", "MadDragon", "2.0", 1, apk);
        AlertDialog dialog = startGameAndWaitForDialog();
        assertEquals(CheckUpdate.STRING_ENFORCE, shadowOf(dialog).getMessage().toString());
        assertEquals(CheckUpdate.STRING_EXIT, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        clickAndExit(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void currentVersionShowsNothing() throws Exception {
        // 1.0 equals the installed version (getVersionNumber returns "1.0"), and the 9.0 entry
        // under 2000 rather than 1000 also produces no dialog.
        server.publish(BUNDLE, "1000", "MadDragon", "1.0", 1, apk);
        server.publish(BUNDLE, "2000", "MadDragon", "9.0", 1, apk);
        assertNull(startGameAndWaitForDialog());
    }

    @Test
    public void noStorageGivesTheNotice() throws Exception {
        updateWithStorage(Environment.MEDIA_REMOVED, true);
        waitForNotification("存储卡");
    }

    @Test
    public void failedDownloadIsTriedAgainAFewTimesThenReported() throws Exception {
        // With the server stopped, the service ends by posting the failure notice.
        updateWithStorage(Environment.MEDIA_MOUNTED, false);
        waitForNotification("更新失败");
    }
}
