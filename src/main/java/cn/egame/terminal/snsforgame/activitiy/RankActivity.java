/*
 * Shows the day and all-time rankings under two tabs, plus the player's own line. load issues
 * three requests, and SnsListActivity counts each one. The loading view stays until both lists and
 * the player's line have answered, and the retry view shows if any of them got a nonzero code.
 */
package cn.egame.terminal.snsforgame.activitiy;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.tasks.SnsTask;
import cn.peltevan.game.maddragon.R;

/**
 * The game's ranking, today and all, with the player's own line.
 */
public class RankActivity extends SnsListActivity {
	private static final String[] FROM = { "rank", "nickname", "score" };
	private static final int[] TO = { R.id.sdk_game_rank_item_num, R.id.rankusername, R.id.rankuserscore };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(R.layout.egame_rank, R.id.iv_close, R.id.rank_retry);
		ListView day = (ListView) findViewById(R.id.lv_dayrank), total = (ListView) findViewById(R.id.lv_totalrank);
		tab((RadioButton) findViewById(R.id.rb_day), day, total, OperatorLog.PageCode.FLOAT_RANK_TODAY);
		tab((RadioButton) findViewById(R.id.rb_total), total, day, OperatorLog.PageCode.FLOAT_RANK_ALL);
		((RadioButton) findViewById(R.id.rb_day)).setChecked(true);
	}

	@Override
	protected void load() {
		// query() ends with the token, so the ranking type is added after it with its own &.
		fill((ListView) findViewById(R.id.lv_dayrank), UrlConfig.getGameRankUrl() + query() + "&type=day",
				R.layout.egame_sdk_game_rank_item, FROM, TO);
		fill((ListView) findViewById(R.id.lv_totalrank), UrlConfig.getGameRankUrl() + query() + "&type=all",
				R.layout.egame_sdk_game_rank_item, FROM, TO);
		request(new SnsTask() {
			@Override
			protected String url() {
				return UrlConfig.getGameScoreInfoUrl() + query();
			}

			@Override
			protected void answer() {
				((TextView) findViewById(R.id.tv_name)).setText(data.optString("nickname"));
				((TextView) findViewById(R.id.tv_rank)).setText(data.optString("rank"));
				((TextView) findViewById(R.id.tv_score)).setText(data.optString("score"));
				// Each request must report through done exactly once, or pending never returns to
				// zero and the loading view stays.
				done(code == 0);
			}
		});
	}
}
