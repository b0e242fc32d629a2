package cn.peltevan.game.maddragon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.providers.media.GalleryProvider;
import com.fentebex.Analytics;
import com.fentebex.Cocos2dHelper;
import com.fentebex.SaveWallpaper;
import com.fentebex.maddragonmt.PayCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

    /** The engine's calls after the start: exit dialog, progress, wallpaper, analytics, pay codes. */
    @Test
    public void calls() throws Exception {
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

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity shown = launch(info.activityInfo.name, launcher);
        System.out.println("showing: " + shown.getClass().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null && shown.isFinishing()) {
            shown = launch(next.getComponent().getClassName(), next);
        }
        System.out.println("showing: " + shown.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(String name, Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return Robolectric.buildActivity(type, intent.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
    }
}
