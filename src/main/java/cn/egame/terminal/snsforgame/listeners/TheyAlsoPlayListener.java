/*
 * Opens the SNS community screen on a click, choosing the page by view type: a TextView opens
 * index 4, and any other view opens index 9 for the player id stored in its tag, along with the
 * current game id and the saved token when one exists.
 */
package cn.egame.terminal.snsforgame.listeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

public class TheyAlsoPlayListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if(v instanceof TextView) {  
			//封装成Bundle
			Bundle bundle = new Bundle();
			//用index预先指定被启动组件启动哪个Activity.
			bundle.putInt("index", 4);
			//启动SNS预定义的Activity
			EgameSnsUtils.intentSnsApp(v.getContext(), "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", bundle);
		} else {
			//封装成Bundle
			Bundle bundle = new Bundle();
			bundle.putInt("gid", EgameSns.gameId);
			//用index预先指定被启动组件启动哪个Activity.
			bundle.putInt("index", 9);
			// 预处理跳转社区的页面
			bundle.putInt("play_id", Integer.parseInt(v.getTag().toString()));
			if(!TextUtils.isEmpty(AccountKeeper.getToken(EgameSns.context))){
				bundle.putString("token",AccountKeeper.getToken(EgameSns.context));
			}
			//启动SNS预定义的Activity
			EgameSnsUtils.intentSnsApp(v.getContext(), "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup", bundle);
		}
	}

}
