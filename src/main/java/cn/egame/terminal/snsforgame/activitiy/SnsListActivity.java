package cn.egame.terminal.snsforgame.activitiy;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.tasks.SnsTask;
import cn.peltevan.game.maddragon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * A page of the SDK with two tabbed lists from the server: loading shown while they load, the
 * retry view when one fails, and a close button.
 */
abstract class SnsListActivity extends Activity {
	private int pending;
	private boolean failed;

	/** Starts the page's requests, through fill and request. */
	protected abstract void load();

	protected void setUp(int layout, int close, int retry) {
		setContentView(layout);
		findViewById(close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		reload();
	}

	private void reload() {
		pending = 0;
		failed = false;
		findViewById(R.id.loadinglayout).setVisibility(View.VISIBLE);
		findViewById(R.id.reloadlayout).setVisibility(View.GONE);
		load();
	}

	/** The query that each request carries: the game and the player's token. */
	protected static String query() {
		return "gid=" + EgameSns.gameId + "&access_token=" + AccountKeeper.getToken(EgameSns.context);
	}

	protected void request(SnsTask task) {
		pending++;
		task.execute();
	}

	/** Called from each request's answer. */
	protected void done(boolean ok) {
		failed |= !ok;
		if (--pending == 0) {
			findViewById(R.id.loadinglayout).setVisibility(View.GONE);
			findViewById(R.id.reloadlayout).setVisibility(failed ? View.VISIBLE : View.GONE);
		}
	}

	/** Fills the list with one item for each entry of the answer's "list", its keys shown in the views. */
	protected void fill(final ListView list, final String url, final int item, final String[] from, final int[] to) {
		request(new SnsTask() {
			@Override
			protected String url() {
				return url;
			}

			@Override
			protected void answer() {
				List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
				JSONArray entries = data.optJSONArray("list");
				for (int i = 0; entries != null && i < entries.length(); i++) {
					HashMap<String, String> row = new HashMap<String, String>();
					for (String key : from) {
						row.put(key, entries.optJSONObject(i).optString(key));
					}
					row.put("url", entries.optJSONObject(i).optString("url"));
					rows.add(row);
				}
				list.setAdapter(new SimpleAdapter(SnsListActivity.this, rows, item, from, to));
				done(code == 0);
			}
		});
	}

	/** A tab: checking it shows its list instead of the other one and logs its page. */
	protected void tab(CompoundButton button, final ListView shown, final ListView hidden, final int pageCode) {
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				if (isChecked) {
					shown.setVisibility(View.VISIBLE);
					hidden.setVisibility(View.GONE);
					OperatorLog.recordPageLog(SnsListActivity.this, pageCode);
				}
			}
		});
	}
}
