/*
 * Checks the SNS library's start under Robolectric: gameInit refusing bad arguments, the sign-in
 * that fills the nickname, related players and suggested games, online-time accounting over pause
 * and resume, and the game's reaction to community broadcasts. Each test uses the game activity,
 * server and imsi it inherits from SnsHarness, and most call startBehindKeyCheck first. The tests
 * then assert on EgameSns static fields, PreferenceStorage and the server's records, waiting on
 * background work with waitFor or idle.
 */
package cn.egame.terminal.snsforgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.SnsColor;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.utils.Trace;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SnsStartTest extends SnsHarness {

    /**
     * Reads the latest toast's text from its view when that view is a TextView, else from the text
     * the shadow recorded; getLatestToast() can be null, so call it only after a toast was shown.
     */
    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void gameInitRefusesBadArgumentsAndAWrongKey() {
        // Each call breaks one input: a game id of 0, an empty key, a key that fails the check,
        // and a null context.
        EgameSns.gameInit(game, 0, "key", "client7", "secret7");
        EgameSns.gameInit(game, GID, "", "client7", "secret7");
        EgameSns.gameInit(game, GID, "0123456789abcdef0123456789abcdef", "client7", "secret7");
        EgameSns.gameInit(null, GID, "key", "client7", "secret7");
        // After all four refusals nothing is set up: gameState stays false and no context is kept,
        // so enterSns must start no activity.
        assertFalse(EgameSns.gameState);
        assertNull(EgameSns.context);
        call(() -> EgameSns.enterSns());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void startupChainSignsInAndFetchesWhatTheGameShows() throws Exception {
        // A score cached before the start gives the startup chain something to upload; the later
        // wait ends once that cache is cleared.
        PreferenceStorage.saveCacheGameScore(game, new GameScore(650, "sig", "", "cached"));
        // The id passed is 99, yet gameId is then expected to equal GID, so the value that gets
        // set does not come from this argument.
        startBehindKeyCheck(99);
        assertEquals(System.getProperty("sns.server"), UrlConfig.IP);
        assertEquals(GID, EgameSns.gameId);
        String token = AccountKeeper.getToken(game);
        // The stored token must be the one the server issued for this imsi, which shows the
        // sign-in went through.
        assertEquals(server.tokenOf(imsi), token);
        int uid = server.usersByImsi.get(imsi).uid;
        assertTrue(server.players.get(GID).contains(uid));
        // A new player gets the default nickname built from uid, and the welcome toast repeats it.
        assertEquals("玩家" + uid, EgameSns.getNickname());
        assertEquals("欢迎你，玩家" + uid + "！", toastText());
        // The related-players count leaves out the current player, hence size minus one.
        assertEquals(server.players.get(GID).size() - 1, EgameSns.getTheyAlsoPlay().getPlayTotalNumber());
        assertEquals(2, EgameSns.getYouMaybeInterest().getGameInfoList().size());
        assertEquals("Dragon Two", EgameSns.getYouMaybeInterest().getGameInfoList().get(0).getGameName());
        assertTrue(EgameSns.popupWindow.isShowing());

        waitFor(() -> !PreferenceStorage.hasCacheGameScore(game));
        assertEquals(650, EgameSns.getHistoryBestScore().getBestScore());
        assertTrue(Integer.parseInt(EgameSns.getHistoryBestScore().getBestRank()) > 1); // Alice has 900
        assertFalse(EgameSns.getHistoryBestScore().getPreNickname().isEmpty());

        // getColorString wraps the text in a font tag with the colour's hex value; a null colour
        // returns the text unchanged.
        assertEquals("<font color=\"#1e66d0\">hi</font>", EgameSns.getColorString("hi", SnsColor.BLUE));
        assertEquals("<font color=\"#d01e1e\">hi</font>", EgameSns.getColorString("hi", SnsColor.RED));
        assertEquals("hi", EgameSns.getColorString("hi", null));
    }

    @Test
    public void pauseResumeAndExitThenStartAgain() throws Exception {
        // Timeline: 200 ms running, pause, 300 ms paused, resume, 200 ms running, pause; the kept
        // online time is therefore at least 400 ms and excludes the paused 300 ms, with 60000 ms
        // as a loose ceiling.
        startBehindKeyCheck(GID);
        Thread.sleep(200);
        EgameSns.onPause();
        Thread.sleep(300);
        EgameSns.onResume(game);
        Thread.sleep(200);
        EgameSns.onPause();
        long online = PreferenceStorage.getOnlineTime(game);
        assertTrue("online " + online, online >= 400 && online < 60000);
        // The last broadcast sent on pause goes to the platform package with key_state false.
        List<Intent> states = shadowOf(game.getApplication()).getBroadcastIntents();
        Intent last = states.get(states.size() - 1);
        assertEquals("cn.egame.terminal.snsplatform.community.ACTION_GAME_STATE", last.getAction());
        assertEquals("cn.egame.terminal.snsplatform", last.getPackage());
        assertFalse(last.getBooleanExtra("key_state", true));

        EgameSns.gameExit();
        EgameSns.onPause();
        int uid = server.usersByImsi.get(imsi).uid;
        waitFor(() -> server.logouts.contains(GID + " " + uid));
        assertFalse(EgameSns.gameState);

        // Second start once the server holds a score of 300 for this player: the toast names the
        // player and that score, and the online time kept from the first session is uploaded
        // unchanged.
        server.addPlayer(GID, imsi, "玩家" + uid, 300);
        startBehindKeyCheck(GID);
        waitFor(() -> toastText().startsWith("玩家" + uid + "，你的最好成绩300分"));
        waitFor(() -> server.onlineTime.containsKey(uid));
        assertEquals(online, (long) server.onlineTime.get(uid));
    }

    @Test
    public void returningPlayerWithoutAScoreGetsNoScoreLine() throws Exception {
        server.addPlayer(GID, imsi, "Eve", 0);
        startBehindKeyCheck(GID);
        waitFor(() -> "Eve".equals(EgameSns.getNickname()));
        drain();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void communityBroadcastsReachTheGame() throws Exception {
        // Starting offline leaves isNetworkConnected false; a score cached meanwhile is sent only
        // after the connectivity broadcast arrives with the network back.
        network(false);
        startBehindKeyCheck(GID);
        assertFalse(EgameSns.isNetworkConnected);
        PreferenceStorage.saveCacheGameScore(game, new GameScore(120, "sig", "", "offline"));
        network(true);
        game.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> !PreferenceStorage.hasCacheGameScore(game));
        assertEquals(120, EgameSns.getHistoryBestScore().getBestScore());

        game.sendBroadcast(new Intent("cn.egame.terminal.snsplatform.community.ACTION_PUSH_MSG")
                .putExtra("key_gid", GID).putExtra("key_push_msg", "Bob beat you"));
        idle();
        assertEquals("Bob beat you", toastText());

        String token = server.tokenOf("460000000000002");
        game.sendBroadcast(new Intent("cn.egame.terminal.snsplatform.community.ACTION_SNS_LOGIN").putExtra("access_token", token));
        idle();
        assertEquals(token, AccountKeeper.getToken(game));

        game.sendBroadcast(new Intent("cn.egame.terminal.snsplatform.community.ACTION_SNS_D"));
        idle();
        assertTrue(Trace.IS_DEBUG_MODE);

        // With the platform package installed while another app is on top, the package-added
        // broadcast sets isInstalledApk and the started broadcast clears it again.
        install("cn.egame.terminal.snsplatform", 2);
        onTop("com.other.app", "com.other.app.Main");
        game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.egame.terminal.snsplatform")));
        idle();
        assertTrue(EgameSns.isInstalledApk);
        game.sendBroadcast(new Intent("cn.egame.terminal.snsplatform.community.ACTION_SNS_STARTED"));
        idle();
        assertFalse(EgameSns.isInstalledApk);
    }
}
