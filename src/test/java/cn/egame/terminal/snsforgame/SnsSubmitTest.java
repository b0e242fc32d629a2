/*
 * Tests what the library sends to the server after the start (scores, achievements, dynamics and
 * custom codes) and the request pool on its own. Refusals are forced with server.expire on the
 * current token. The tests then wait for a new token, check what PreferenceStorage cached, and
 * count uploads by matching text in server.logs.
 */
package cn.egame.terminal.snsforgame;

import static org.junit.Assert.*;

import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.server.pool.HttpThreadPool;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SnsSubmitTest extends SnsHarness {

    /**
     * Counts server log lines that contain entry; given a token and an action code, it counts
     * uploads of one kind.
     */
    private long logged(String entry) {
        return server.logs.stream().filter(log -> log.contains(entry)).count();
    }

    @Test
    public void requestPoolRunsTasksAfterACancelAndClosesWhileWaiting() throws Exception {
        // Built by reflection with the int argument 1; a cancelTask before any work must not stop
        // later tasks from running.
        HttpThreadPool pool = ReflectionHelpers.callConstructor(HttpThreadPool.class, ClassParameter.from(int.class, 1));
        pool.cancelTask();
        CountDownLatch ran = new CountDownLatch(1);
        pool.execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // closePool runs on its own thread, so a close that blocks while the worker waits fails
        // after 5 s instead of hanging the test.
        Thread closing = new Thread(pool::closePool);
        closing.start();
        closing.join(5000);
        assertFalse(closing.isAlive());
    }

    @Test
    public void scoreReachesTheServerAndTheBestIsKept() throws Exception {
        startBehindKeyCheck(GID);
        // A zero score and an unsigned score go before 500, yet exactly one upload is logged and
        // the best is 500, so neither of the first two is sent.
        call(() -> EgameSns.submitScore(0, "sig", "", "zero"));
        call(() -> EgameSns.submitScore(50, "", "", "unsigned"));
        call(() -> EgameSns.submitScore(500, "sig", "", "I ran 500 m"));
        waitFor(() -> EgameSns.getHistoryBestScore() != null);
        assertEquals(500, EgameSns.getHistoryBestScore().getBestScore());
        String uploaded = AccountKeeper.getToken(game) + ", log_action_code=68000";
        waitFor(() -> logged(uploaded) == 1);
        // A worse score is still uploaded, giving a second log entry, but the best stays 500 and
        // nothing is cached.
        call(() -> EgameSns.submitScore(200, "sig", "", "worse"));
        waitFor(() -> logged(uploaded) == 2);
        assertEquals(500, EgameSns.getHistoryBestScore().getBestScore());
        assertFalse(PreferenceStorage.hasCacheGameScore(game));
    }

    @Test
    public void refusedScoreIsCachedTheLargerKeptAndSentAtTheNextStart() throws Exception {
        startBehindKeyCheck(GID);
        String first = AccountKeeper.getToken(game);
        // Expiring the token makes the upload fail; the score is then cached and a new token
        // fetched.
        server.expire(first);
        call(() -> EgameSns.submitScore(300, "sig", "", "refused"));
        waitFor(() -> PreferenceStorage.hasCacheGameScore(game) && !first.equals(AccountKeeper.getToken(game)));
        String second = AccountKeeper.getToken(game);
        server.expire(second);
        // With the renewed token also expired, 200 is refused too; the cache keeps the larger 300
        // and no best exists yet.
        call(() -> EgameSns.submitScore(200, "sig", "", "smaller"));
        waitFor(() -> !second.equals(AccountKeeper.getToken(game)));
        assertEquals(300, PreferenceStorage.getCacheGameScore(game, new GameScore(0, "", "", "")).getScore());
        assertNull(EgameSns.getHistoryBestScore());

        // After exit and a new start the cached 300 is sent and becomes the best.
        EgameSns.gameExit();
        exit();
        startBehindKeyCheck(GID);
        waitFor(() -> !PreferenceStorage.hasCacheGameScore(game));
        assertEquals(300, EgameSns.getHistoryBestScore().getBestScore());
    }

    @Test
    public void dubiousAppBlocksTheScore() throws Exception {
        startBehindKeyCheck(GID);
        // With the cn.mc.sq package installed, submitScore refuses at once with a toast, and the
        // score is not cached.
        install("cn.mc.sq", 1);
        call(() -> EgameSns.submitScore(999, "sig", "", "cheat"));
        assertEquals("在您的手机上检测到可疑应用，成绩无法提交", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceStorage.hasCacheGameScore(game));
    }

    @Test
    public void unsentAchievementsAreCachedThenSentTogether() throws Exception {
        startBehindKeyCheck(GID);
        int uid = server.usersByImsi.get(imsi).uid;
        String first = AccountKeeper.getToken(game);
        // The first achievement fails on the expired token and is cached; the next submission,
        // made with the fresh token, sends both, after which the cache empties.
        server.expire(first);
        call(() -> EgameSns.submitAchievement(1, "First Flight", "", "flew"));
        waitFor(() -> !first.equals(AccountKeeper.getToken(game)));
        assertEquals(1, PreferenceStorage.getCacheGameAchievement(game, null).getCacheGameAchievements().size());
        call(() -> EgameSns.submitAchievement(2, "Dragon Slayer", "", "slew"));
        waitFor(() -> server.achievements.contains(GID + " " + uid + " Dragon Slayer"));
        assertTrue(server.achievements.contains(GID + " " + uid + " First Flight"));
        waitFor(() -> PreferenceStorage.getCacheGameAchievement(game, null).getCacheGameAchievements().isEmpty());
    }

    @Test
    public void dynamicsAndCustomCodesReachTheServer() throws Exception {
        startBehindKeyCheck(GID);
        int uid = server.usersByImsi.get(imsi).uid;
        // A null model is not sent: only one dynamic for this uid reaches the server, recorded as
        // game id, uid, model and text.
        call(() -> EgameSns.submitDynamic(null, "no model"));
        call(() -> EgameSns.submitDynamic("run", "I met the dragon"));
        waitFor(() -> server.dynamics.contains(GID + " " + uid + " run I met the dragon"));
        assertEquals(1, server.dynamics.stream().filter(d -> d.startsWith(GID + " " + uid)).count());
        // Custom codes are logged with is_cp=1 and the code under log_action_code or
        // log_page_code.
        EgameSns.postCustomActionCode(123);
        EgameSns.postCustomPageCode(456);
        waitFor(() -> logged("is_cp=1, log_action_code=123") == 1 && logged("is_cp=1, log_page_code=456") == 1);
    }
}
