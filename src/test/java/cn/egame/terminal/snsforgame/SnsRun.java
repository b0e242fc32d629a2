package cn.egame.terminal.snsforgame;

import static org.robolectric.Shadows.shadowOf;

import cn.egame.terminal.snsforgame.storages.PreferenceStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A run, not a test (README): the engine's calls into the social SDK against the stand-in
 * server. gameInit with a wrong key is refused; the rest starts behind the key check.
 */
public class SnsRun extends SnsHarness {

    @Test
    public void run() throws Exception {
        EgameSns.gameInit(game, GID, "not-the-key", "client7", "secret7");
        System.out.println("gameInit with a wrong key, SDK on: " + EgameSns.gameState);
        startBehindKeyCheck(GID);
        System.out.println("nickname: " + EgameSns.getNickname() + ", they also play: "
                + EgameSns.getTheyAlsoPlay().getPlayTotalNumber() + ", popup showing: " + EgameSns.popupWindow.isShowing());
        call(() -> EgameSns.submitScore(640, "signature", "", "I flew 640 m"));
        waitFor(() -> EgameSns.getHistoryBestScore() != null || PreferenceStorage.hasCacheGameScore(game));
        System.out.println("best score " + EgameSns.getHistoryBestScore().getBestScore() + ", rank "
                + EgameSns.getHistoryBestScore().getBestRank());
        call(() -> EgameSns.enterRank());
        System.out.println("enterRank without the community app: " + shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        install("cn.egame.terminal.snsplatform", 2);
        call(() -> EgameSns.enterRank());
        System.out.println("enterRank with it: " + shadowOf(game).getNextStartedActivity().getExtras());
    }
}
