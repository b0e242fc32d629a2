/*
 * Shows recommended games and the developer's games in two tabbed lists filled from the server,
 * and opens a tapped game's url with ACTION_VIEW. setUp starts both requests through load. tab
 * then makes each radio button show its own list and hide the other. The final setChecked fires
 * that listener, so the recommend list shows and its page is logged. One click listener serves
 * both lists.
 */
package cn.egame.terminal.snsforgame.activitiy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.peltevan.game.maddragon.R;

import java.util.Map;

/**
 * Recommended games and the developer's own games; a game opens its download url.
 */
public class MoreGameActivity extends SnsListActivity {
	/**
	 * Keys read from each list entry; the value under FROM[i] is shown in the view TO[i], and fill
	 * also copies each entry's url into the row.
	 */
	private static final String[] FROM = { "name", "kind", "size" };
	private static final int[] TO = { R.id.name, R.id.kind, R.id.size };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp(R.layout.egame_more_game, R.id.iv_close_moregame, R.id.moregame_retry);
		ListView recommend = (ListView) findViewById(R.id.lv_recommend_morgame), developer = (ListView) findViewById(R.id.lv_cp_moregame);
		tab((RadioButton) findViewById(R.id.rb_recommend), recommend, developer, OperatorLog.PageCode.FLOAT_RECOMMEND_GAME);
		tab((RadioButton) findViewById(R.id.rb_cp), developer, recommend, OperatorLog.PageCode.FLOAT_DEVELOPER_GAME);
		AdapterView.OnItemClickListener open = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is the HashMap that fill built, which carries a "url" entry in every
				// row, so get does not return null here.
				String url = ((Map<?, ?>) parent.getItemAtPosition(position)).get("url").toString();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		};
		recommend.setOnItemClickListener(open);
		developer.setOnItemClickListener(open);
		((RadioButton) findViewById(R.id.rb_recommend)).setChecked(true);
	}

	@Override
	protected void load() {
		fill((ListView) findViewById(R.id.lv_recommend_morgame), UrlConfig.getRecommendGameUrl() + query(),
				R.layout.egame_sdk_game_game_list_item, FROM, TO);
		fill((ListView) findViewById(R.id.lv_cp_moregame), UrlConfig.getGameDevelopUrl() + query(),
				R.layout.egame_sdk_game_game_list_item, FROM, TO);
	}
}
