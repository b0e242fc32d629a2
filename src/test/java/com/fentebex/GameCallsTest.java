/*
 * Exercises static helpers the game calls, inside a Robolectric MadDragon activity: analytics
 * logging, the exit and progress dialogs, device checks, saving wallpapers into a gallery content
 * provider, and per-channel pay code lookup. Two shadows capture what the code under test reports
 * instead of forwarding it, so each test reads their static list or map afterwards. start() clears
 * the helper's cached statics before building a fresh activity, since static state would otherwise
 * outlive the previous test's activity.
 */
package com.fentebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.android.providers.media.GalleryProvider;
import com.fentebex.maddragonmt.MadDragon;
import com.fentebex.maddragonmt.PayCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { GameCallsTest.ShadowSaveWallpaper.class, GameCallsTest.ShadowAnalytics.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCallsTest {

    // Stands in for SaveWallpaper's callback so each save result is appended to reported in call
    // order; start() clears it, and tests compare it with a one-element list.
    @Implements(SaveWallpaper.class)
    public static class ShadowSaveWallpaper {
        static final List<Boolean> reported = new ArrayList<Boolean>();

        @Implementation
        protected static void saveWallpaperCallback(boolean result) {
            reported.add(result);
        }
    }

    @Implements(Analytics.class)
    public static class ShadowAnalytics {
        /**
         * Keyed by event name, so a second event with the same name replaces the first; the
         * analytics test clears it itself after startSession.
         */
        static final Map<String, Map<String, String>> logged = new HashMap<String, Map<String, String>>();

        @Implementation
        protected static void logEventWithMap(String event, Map<String, String> params) {
            logged.put(event, params);
        }
    }

    private MadDragon game;
    private GalleryProvider gallery;

    @Before
    public void start() {
        // a new process: the helper's dialogs and handler are built afresh
        for (String field : new String[] { "alertDialog", "mProgressDlg", "sMainThreadHandler" }) {
            ReflectionHelpers.setStaticField(Cocos2dHelper.class, field, null);
        }
        // Built after the statics are reset so the helper binds to this instance, which later
        // assertSame checks compare against.
        game = Robolectric.buildActivity(MadDragon.class).setup().get();
        gallery = Robolectric.setupContentProvider(GalleryProvider.class, "media");
        ShadowSaveWallpaper.reported.clear();
    }

    @Test
    public void analyticsKeepsTheGameAndSplitsItsText() {
        Analytics.startSession("key");
        assertSame(game, ReflectionHelpers.getStaticField(Analytics.class, "mContext"));
        ShadowAnalytics.logged.clear();
        // Traced: "level_end,3,level,120,score" becomes event level_end with level=3 and
        // score=120, so after the first token each value comes before its key.
        Analytics.logEventWithParams("level_end,3,level,120,score");
        assertEquals(Map.of("level_end", Map.of("level", "3", "score", "120")), ShadowAnalytics.logged);
    }

    @Test
    public void exitDialogNoKeepsTheGameYesFinishesIt() {
        Cocos2dHelper.showExitGameAlert("Exit", "Leave the game?", "Yes", "No");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
        assertEquals("Exit", shadowOf(dialog).getTitle().toString());

        // The negative button must leave the game running; the looper is idled first so any posted
        // work has run before the check.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());

        Cocos2dHelper.showExitGameAlert("Exit", "Leave the game?", "Yes", "No");
        // The earlier dialog object is clicked again rather than fetched anew, so this passes only
        // if the helper reuses its cached alertDialog, the field start() resets.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void progressDialogRootAndVersion() {
        Cocos2dHelper.showProgressDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Cocos2dHelper.hideProgressDialog();
        assertFalse(progress.isShowing());

        final boolean[] ran = { false };
        // The flag is read only after idling the main looper, so the check holds whether the
        // helper posts the runnable or runs it directly.
        Cocos2dHelper.runOnMainThread(() -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);

        // isPhoneRooted follows Build.TAGS here: release-keys gives false, test-keys gives true.
        ShadowBuild.setTags("release-keys");
        assertFalse(Cocos2dHelper.isPhoneRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(Cocos2dHelper.isPhoneRooted());
        assertEquals("1.0", Cocos2dHelper.getVersionNumber());
        assertFalse(Cocos2dHelper.isSlowDevice());
    }

    @Test
    public void posterByNameInAnyCaseLandsInTheGallery() {
        // An upper-case bundled name still resolves, so name matching ignores case; true selects
        // lookup by name, while the file-path test passes false with a real path.
        SaveWallpaper.saveWallToAlbum("POSTER02.JPG", true);
        assertEquals(List.of(true), ShadowSaveWallpaper.reported);
        assertEquals(1, GalleryProvider.rows.size());
        // Row 1 is the first insert into the freshly set-up provider; its stored file is decoded
        // to check the poster's pixels.
        Bitmap saved = BitmapFactory.decodeFile(gallery.file(Uri.parse("content://media/external/images/media/1")).getPath());
        int pixel = saved.getPixel(8, 8); // poster02's colour, through JPEG
        // A tolerance of 4 per channel absorbs JPEG re-encoding loss.
        assertEquals(0x08, Color.red(pixel), 4);
        assertEquals(0x91, Color.green(pixel), 4);
        assertEquals(0xb2, Color.blue(pixel), 4);
    }

    @Test
    public void unknownNameReportsFalse() {
        // A name with no bundled match reports false and inserts no gallery row.
        SaveWallpaper.saveWallToAlbum("poster09.jpg", true);
        assertEquals(List.of(false), ShadowSaveWallpaper.reported);
        assertTrue(GalleryProvider.rows.isEmpty());
    }

    @Test
    public void imageFileByPathLandsInTheGallery() throws Exception {
        // Writes a 4x4 blank PNG into the cache directory so the path mode reads a real file.
        File image = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SaveWallpaper.saveWallToAlbum(image.getPath(), false);
        assertEquals(List.of(true), ShadowSaveWallpaper.reported);
        // The row's display name is "cave" although the source file is shot.png, so the name comes
        // from the save code, not from the file.
        assertEquals("cave", GalleryProvider.rows.get(0).getAsString("_display_name"));
    }

    @Test
    public void payCodesPerChannel() {
        PayCode codes = new PayCode();
        // Each channel getter keeps its own table for the same keys; some return strings, others
        // objects whose point, isRepeat or propPrice fields are read.
        assertEquals("30000795872104", codes.getMMPayCode(PayCode.KEY_IAP_1));
        assertEquals("008", codes.getMMPayCode_Self(PayCode.KEY_IAP_1_PENNY));
        assertEquals("005", codes.getCMGBPayCode(PayCode.KEY_RESURRECTION));
        assertEquals("003", codes.getWiyunPayCode(PayCode.KEY_IAP_1).point);
        assertFalse(codes.getTelPayCode(PayCode.KEY_COIN_DOUBLER).isRepeat);
        assertEquals("2.0", codes.getPropInfoPayCode(PayCode.KEY_COIN_DOUBLER).propPrice);
        // A key a channel does not list returns null, as does an unknown key.
        assertNull(codes.getCMGBPayCode(PayCode.KEY_GENUINE));
        assertNull(codes.getWiyunPayCode(PayCode.KEY_FREE_BEGINNER_PACK));
        assertNull(codes.getMMPayCode("nothing"));
    }
}
