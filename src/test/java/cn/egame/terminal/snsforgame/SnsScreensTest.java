/*
 * Robolectric tests of the SDK's screens, run against the test server set up in SnsHarness. They
 * cover how each entry point opens the installed community app, and the install offer built from
 * the bundled copy when that app is missing or older. They also cover the float view's buttons and
 * logs, the "they also play" popup, and the rank and more-games pages with their retry and item
 * clicks. Each test installs the community package first when it needs one, then starts the SDK
 * through startBehindKeyCheck. The shared helper community() checks the extras that every launch
 * of the community app carries.
 */
package cn.egame.terminal.snsforgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.activitiy.MoreGameActivity;
import cn.egame.terminal.snsforgame.activitiy.RankActivity;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.widgets.SnsFloatView;
import cn.peltevan.game.maddragon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class SnsScreensTest extends SnsHarness {

    /**
     * Idles the main looper first, so a launch that the SDK posted has happened. It then takes the
     * next started intent, checks the action, URI, game id, current token, server address and
     * client id, and returns the intent for page-specific checks.
     */
    private Intent community() {
        idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("cn.egame.terminal.snsplatform.Main", intent.getAction());
        assertEquals("egamesns://mainActivity", intent.getDataString());
        assertEquals(GID, intent.getIntExtra("gid", 0));
        assertEquals(AccountKeeper.getToken(game), intent.getStringExtra("token"));
        assertEquals(System.getProperty("sns.server"), intent.getStringExtra("server_url"));
        assertEquals("client7", intent.getStringExtra("game_client_id"));
        return intent;
    }

    /**
     * Idles after the press, so the work that the dialog's button handler posts has run before the
     * test asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * The bundled asset whose bytes the file handed to the installer must match exactly.
     */
    private byte[] bundledApp() throws Exception {
        return game.getAssets().open("egame.terminal.snsplatform.jet").readAllBytes();
    }

    /**
     * With version 2 installed, no dialog is shown and each entry opens the community app on its
     * own page: enterSns opens index 2, enterRank 3, enterMoreGame 5 and the develop-game message
     * 8. enterRankByModel passes its model as an extra.
     */
    @Test
    public void installedCommunityAppOpensOnEachPage() throws Exception {
        install("cn.egame.terminal.snsplatform", 2);
        startBehindKeyCheck(GID);
        call(() -> EgameSns.enterSns());
        assertEquals(2, community().getIntExtra("index", 0));
        call(() -> EgameSns.enterRank());
        assertEquals(3, community().getIntExtra("index", 0));
        call(() -> EgameSns.enterRankByModel("endless"));
        assertEquals("endless", community().getStringExtra("model"));
        call(() -> EgameSns.enterMoreGame());
        assertEquals(5, community().getIntExtra("index", 0));
        // This message is sent straight to the SDK handler instead of through a public call; the
        // idle inside community() lets it run.
        EgameSns.handler.sendEmptyMessage(EgameSns.ENTER_DEVELOP_GAME);
        assertEquals(8, community().getIntExtra("index", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * With no community package installed, enterSns shows the install offer. Accepting it must
     * start the package installer on a file whose bytes equal the bundled asset. The test polls
     * for the installer intent because it is not started within the click itself.
     */
    @Test
    public void missingCommunityAppIsInstalledFromTheBundledCopy() throws Exception {
        startBehindKeyCheck(GID);
        call(() -> EgameSns.enterSns());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("使用该功能需要安装蚂蚁屋社区组件"));
        click(offer, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(bundledApp(), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
    }

    /**
     * Installed version 1 counts as older, so the update offer appears. After it is accepted, a
     * second enterRank opens the community app directly, and the latest dialog is still the first
     * one, which shows the offer is made only once.
     */
    @Test
    public void olderCommunityAppIsOfferedTheUpdateOnce() throws Exception {
        install("cn.egame.terminal.snsplatform", 1);
        startBehindKeyCheck(GID);
        call(() -> EgameSns.enterRank());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("免下载更新", shadowOf(offer).getMessage().toString());
        click(offer, DialogInterface.BUTTON_POSITIVE);
        Intent installer = shadowOf(game.getApplication()).getNextStartedActivity();
        assertArrayEquals(bundledApp(), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        call(() -> EgameSns.enterRank());
        assertEquals(3, community().getIntExtra("index", 0));
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    /**
     * The panel starts folded and the float button unfolds it. Each action button opens its
     * target. The screenshot is uploaded under the game and player id with the expected PNG size,
     * and one log per action button arrives with the token. A later upload after the token expires
     * yields the failure toast. The retracting button folds the panel, and the pause, resume and
     * hide calls set the view's own visibility.
     */
    @Test
    public void floatViewButtons() throws Exception {
        install("cn.egame.terminal.snsplatform", 2);
        startBehindKeyCheck(GID);
        int uid = server.usersByImsi.get(imsi).uid;
        // The callback returns a fixed 32x16 bitmap; pngSize encodes the same bitmap to predict
        // the upload's size.
        EgameSns.showFloatView(game, () -> Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888));
        SnsFloatView floatView = ReflectionHelpers.getStaticField(EgameSns.class, "snsFloatView");
        idle();
        assertTrue(floatView.isAttachedToWindow());
        View spread = floatView.findViewById(R.id.egame_float_spread);
        assertEquals(View.GONE, spread.getVisibility());
        floatView.findViewById(R.id.egame_float).performClick();
        assertEquals(View.VISIBLE, spread.getVisibility());

        floatView.findViewById(R.id.egame_float_btn_community).performClick();
        assertEquals(2, community().getIntExtra("index", 0));
        floatView.findViewById(R.id.egame_float_btn_ranking).performClick();
        assertEquals(RankActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        floatView.findViewById(R.id.egame_float_btn_more_game).performClick();
        assertEquals(MoreGameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        floatView.findViewById(R.id.egame_float_btn_screenshot).performClick();
        waitFor(() -> server.images.contains(GID + " " + uid + " " + pngSize()));
        String token = AccountKeeper.getToken(game);
        // The four action codes are expected in the server's log map in its toString form, one for
        // each of the four buttons clicked above that record a log.
        for (int code : new int[] { 66000, 66001, 66002, 66003 }) {
            waitFor(() -> server.logs.contains("{access_token=" + token + ", log_action_code=" + code + "}"));
        }
        waitFor(() -> "截图已分享到社区".equals(ShadowToast.getTextOfLatestToast()));
        // Once the server expires this token, the same upload must come back without code 0, which
        // shows the failure toast.
        server.expire(token);
        floatView.findViewById(R.id.egame_float_btn_screenshot).performClick();
        waitFor(() -> "截图分享失败".equals(ShadowToast.getTextOfLatestToast()));
        floatView.findViewById(R.id.egame_float_btn_retracting).performClick();
        assertEquals(View.GONE, spread.getVisibility());

        EgameSns.onPause();
        assertEquals(View.GONE, floatView.getVisibility());
        EgameSns.onResume(game);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        EgameSns.showOrHideFloatView(false);
        assertEquals(View.GONE, floatView.getVisibility());
    }

    /**
     * The float view encodes the same 32x16 ARGB bitmap as PNG at quality 100, so the server's
     * recorded size should equal this one.
     */
    private static int pngSize() {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.size();
    }

    /**
     * The popup opens at startup and is cleared to null after 6 seconds of main-looper time.
     * showTheyAlsoPlay opens it again; its count should be the game's server-side players minus
     * one. Clicking the first avatar, once its image has loaded, opens community page 9 with the
     * top player's uid. The "more" link opens page 4.
     */
    @Test
    public void theyAlsoPlayPopupLinksToThePlayersAndHidesItself() throws Exception {
        install("cn.egame.terminal.snsplatform", 2);
        startBehindKeyCheck(GID);
        assertTrue(EgameSns.popupWindow.isShowing());
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(EgameSns.popupWindow);

        call(() -> EgameSns.showTheyAlsoPlay(game));
        View content = EgameSns.popupWindow.getContentView();
        assertTrue(EgameSns.popupWindow.isShowing());
        int others = server.players.get(GID).size() - 1;
        assertEquals(others + "人也在玩", ((TextView) content.findViewById(R.id.egame_txt_they_also_play)).getText().toString());
        android.view.ViewGroup list = content.findViewById(R.id.egame_play_list);
        ImageView first = (ImageView) list.getChildAt(0);
        waitFor(() -> first.getDrawable() != null);
        first.performClick();
        Intent player = community();
        assertEquals(9, player.getIntExtra("index", 0));
        assertEquals(server.usersByImsi.get("460000000000001").uid, player.getIntExtra("play_id", 0));
        content.findViewById(R.id.egame_txt_more_they_also_play).performClick();
        assertEquals(4, shadowOf(game).getNextStartedActivity().getIntExtra("index", 0));
    }

    /**
     * The token is first replaced with an unknown value, so the page's first load fails and shows
     * the reload layout. The real token is then restored and a 100000-point player is added for
     * this device, so the retry places that player first on both boards with rank 1. The total tab
     * hides the day list, the page log 50032 is recorded, and the close button finishes the page.
     */
    @Test
    public void rankPageShowsBothBoardsAndRetries() throws Exception {
        startBehindKeyCheck(GID);
        call(() -> EgameSns.showRankView(game.getWindow().getDecorView()));
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(RankActivity.class.getName(), open.getComponent().getClassName());

        String token = AccountKeeper.getToken(game);
        AccountKeeper.setToken(game, "unknown");
        Activity page = Robolectric.buildActivity(RankActivity.class, open).setup().get();
        waitFor(() -> page.findViewById(R.id.reloadlayout).getVisibility() == View.VISIBLE);
        AccountKeeper.setToken(game, token);
        server.addPlayer(GID, imsi, "Me", 100000);
        page.findViewById(R.id.rank_retry).performClick();
        TextView myRank = page.findViewById(R.id.tv_rank);
        waitFor(() -> page.findViewById(R.id.loadinglayout).getVisibility() == View.GONE && myRank.length() > 0);
        assertEquals(View.GONE, page.findViewById(R.id.reloadlayout).getVisibility());
        ListView day = page.findViewById(R.id.lv_dayrank), total = page.findViewById(R.id.lv_totalrank);
        assertEquals("Me", ((java.util.Map<?, ?>) total.getItemAtPosition(0)).get("nickname"));
        assertEquals("100000", ((java.util.Map<?, ?>) day.getItemAtPosition(0)).get("score"));
        assertEquals("1", myRank.getText().toString());
        assertEquals(View.VISIBLE, day.getVisibility());
        page.findViewById(R.id.rb_total).performClick();
        assertEquals(View.GONE, day.getVisibility());
        waitFor(() -> server.logs.contains("{access_token=" + token + ", log_page_code=50032}"));
        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * The page lists two recommended games and, under the developer tab, only the other game by
     * the same developer. Clicking that game opens a view intent on its download URL on the
     * server.
     */
    @Test
    public void moreGamePageListsGamesAndOpensTheirDownloads() throws Exception {
        startBehindKeyCheck(GID);
        call(() -> EgameSns.showMoreGameView(game.getWindow().getDecorView()));
        Intent open = shadowOf(game).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(MoreGameActivity.class, open).setup().get();
        waitFor(() -> page.findViewById(R.id.loadinglayout).getVisibility() == View.GONE);
        ListView recommend = page.findViewById(R.id.lv_recommend_morgame), developer = page.findViewById(R.id.lv_cp_moregame);
        assertEquals(2, recommend.getCount());
        assertEquals(1, developer.getCount());
        assertEquals("Dragon Two", ((java.util.Map<?, ?>) developer.getItemAtPosition(0)).get("name"));
        page.findViewById(R.id.rb_cp).performClick();
        developer.performItemClick(null, 0, 0);
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(System.getProperty("sns.server") + "/download/8.apk", download.getDataString());
    }
}
