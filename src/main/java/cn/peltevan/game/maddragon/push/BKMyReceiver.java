/*
 * Handles broadcasts from the JPush service and turns custom messages into status-bar
 * notifications. Only ACTION_MESSAGE_RECEIVED leads to output: the message text is parsed as JSON
 * by showPushNotification, and types 1 and 2 each post a notification. A type 2 notification opens
 * BKNewPushActivity, carrying the raw message and the notification id, and a type 1 notification
 * opens the message's "url" in a viewing app. The other actions read a value or match without
 * further effect.
 */
package cn.peltevan.game.maddragon.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.peltevan.game.maddragon.R;

import org.json.JSONObject;

public class BKMyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			showPushNotification(message, context);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
		}
	}

	// Formats the bundle's keys and values as text
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt rather than
			// getString.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Expects JSON with "type", "title", "describe" and "kind", plus "url" for type 1. A missing
	 * key or bad JSON throws and is caught, so no notification is posted. Any type other than 1 or
	 * 2 is ignored.
	 */
	private void showPushNotification(String message, Context context) {
		try {
			JSONObject jo = new JSONObject(message);
			int type = jo.getInt("type");
			if (type == 2) {
				PendingIntent contentIntent;
				// The product of two randoms lies in [0,1), so the id is 0 to 33 (for example
				// 0.5*0.4*5000=1000, 1000/150=6). It serves as both the PendingIntent request code
				// and the notification id, so a later push that draws the same number replaces the
				// earlier one.
				int idIndex = (int) (Math.abs((Math.random() * Math.random())
						* 5000)) / 150;
				Bundle data = new Bundle();
				// The id is sent as a string so BKNewPushActivity can parse it and cancel this
				// notification.
				data.putString("idIndex", "" + idIndex);
				data.putString("pushData", message);
				Intent it = new Intent(context, BKNewPushActivity.class);
				// NEW_TASK is needed because the activity is started from a receiver context
				// rather than an activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtras(data);
				contentIntent = PendingIntent.getActivity(context, idIndex, it,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Notification mNotification = new Notification(
						R.drawable.my_push_icon, jo.getString("title"),
						System.currentTimeMillis());
				mNotification.defaults = Notification.DEFAULT_SOUND;
				int kind = jo.getInt("kind");
				// With kind 0 the notification is dismissed when tapped; any other value makes it
				// ongoing, so it stays until it is cancelled by id.
				if (kind == 0) {
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				} else {
					mNotification.flags = Notification.FLAG_ONGOING_EVENT;
				}
				mNotification.setLatestEventInfo(context, jo.getString("title"),
						jo.getString("describe"), contentIntent);
				NotificationManager notiManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notiManager.notify(idIndex, mNotification);
			} else if (type == 1) {
				// Same steps as type 2, but the tap target is an ACTION_VIEW intent for the
				// message's "url".
				PendingIntent contentIntent;
				int idIndex = (int) (Math.abs((Math.random() * Math.random())
						* 5000)) / 150;
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(jo
						.getString("url")));
				contentIntent = PendingIntent.getActivity(context, idIndex, it,
						PendingIntent.FLAG_UPDATE_CURRENT);
				Notification mNotification = new Notification(
						R.drawable.my_push_icon, jo.getString("title"),
						System.currentTimeMillis());
				mNotification.defaults = Notification.DEFAULT_SOUND;
				int kind = jo.getInt("kind");
				if (kind == 0) {
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				} else {
					mNotification.flags = Notification.FLAG_ONGOING_EVENT;
				}
				mNotification.setLatestEventInfo(context,
						jo.getString("title"), jo.getString("describe"),
						contentIntent);
				NotificationManager notiManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				notiManager.notify(idIndex, mNotification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
