/*
 * Posts and cancels the app's three kinds of notification through one lazily created singleton
 * that holds the application context. showNotify and cancelNotify dispatch on a TataContants type.
 * Each show method picks a title and text, builds an Intent to TataMainApplication naming the
 * target screen, wraps it in a PendingIntent and posts it under a fixed id. Message and
 * missed-call entries take their sound and vibration from getAlarmDefaults; the ongoing status
 * entry never sets defaults.
 */
package com.beldetix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.beldetix.R;
import com.beldetix.commons.TataContants;
import com.beldetix.commons.TataUtils;
import com.beldetix.models.TataSipMessage;
import com.beldetix.models.TataUserInfo;
import com.beldetix.tools.TataConfig;
import com.beldetix.ui.TataCallLogsListActivity;
import com.beldetix.ui.TataComposeMessageActivity;
import com.beldetix.ui.TataMainApplication;
import com.beldetix.utils.TataPreferencesWrapper;

/**
 * The status bar entries of the app: a new message (TATA_MSG), the ongoing entry with the signed-in
 * user's alias and status (TATA_ALL) and missed calls (TATA_SIP_MISS_ALL). Tapping one opens
 * TataMainApplication, which switches to the screen named by the "activityName" extra. The alarm
 * and shock settings decide sound and vibration.
 */
public class TataNotifications {
	/**
	 * Fixed ids make a new message or missed call replace the previous entry of its kind instead
	 * of stacking, and cancelNotify removes it by the same id.
	 */
	private static final int MESSAGE_NOTIFY_ID = 3;
	private static final int MISSED_CALL_NOTIFY_ID = 4;
	/**
	 * FLAG_UPDATE_CURRENT makes a later intent with the same request code replace the pending
	 * one's extras, so a tap opens the newest sender; FLAG_IMMUTABLE stops the receiver from
	 * altering the intent.
	 */
	private static final int PENDING_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

	private static TataNotifications mInstance = null;
	private Context mContext = null;

	private TataNotifications() {
	}

	/**
	 * A null context keeps the one given before; until one is given, show and cancel do nothing.
	 */
	public static synchronized TataNotifications getInstance(Context context) {
		// The method is synchronized, so concurrent first callers still create only one instance.
		if (mInstance == null) {
			mInstance = new TataNotifications();
		}
		if (context != null) {
			// Keeps the application context, so no Activity is held by the singleton; any later
			// non-null context replaces the stored one.
			mInstance.mContext = context.getApplicationContext();
		}
		return mInstance;
	}

	/**
	 * remote is the peer of a missed call; text, when not null, replaces the entry's text.
	 */
	public void showNotify(int type, String remote, String text, TataSipMessage msg) {
		if (mContext == null) {
			return;
		}
		// An unknown type reaches default and posts nothing.
		switch (type) {
		case TataContants.TATA_MSG:
			showMessageNotify(text, msg);
			break;
		case TataContants.TATA_ALL:
			showStatusNotify(text);
			break;
		case TataContants.TATA_SIP_MISS_ALL:
			showMissedCallNotify(remote, text);
			break;
		default:
			break;
		}
	}

	/**
	 * TATA_ALL clears every entry of the app.
	 */
	public void cancelNotify(int type, String remote) {
		if (mContext == null) {
			return;
		}
		switch (type) {
		case TataContants.TATA_ALL:
			getNotificationManager().cancelAll();
			break;
		case TataContants.TATA_MSG:
			getNotificationManager().cancel(MESSAGE_NOTIFY_ID);
			break;
		case TataContants.TATA_SIP_MISS_ALL:
			getNotificationManager().cancel(MISSED_CALL_NOTIFY_ID);
			break;
		default:
			break;
		}
	}

	private void showMessageNotify(String text, TataSipMessage msg) {
		String from = msg.getFrom();
		TataImService.setCurMsgFrom(from);
		// A sender missing from the friends table gives null, and the title then stays the
		// sender's account in display form.
		TataUserInfo user = TataImService.getFriendDBAdapter().getUserByName(from);
		String title = TataUtils.parseAccountForDiaplay(from);
		if (user != null) {
			// A non-empty remark wins over the alias. For example, remark "" and alias "Ann" give
			// the title "Ann".
			title = TextUtils.isEmpty(user.getRemark()) ? user.getAlias() : user.getRemark();
		}
		// A non-null text replaces the message body in both the ticker and the entry.
		String body = (text != null) ? text : msg.getBody();

		Intent intent = new Intent(mContext, TataMainApplication.class);
		intent.setAction(TataContants.TATA_APP_MESSAGE_NOTIFY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("activityName", TataComposeMessageActivity.class.getSimpleName());
		intent.putExtra(TataSipMessage.FIELD_FROM, from);
		intent.putExtra(TataContants.TATA_BACK_VIEW, 1);
		if (user != null) {
			// Only a known friend is attached; otherwise the screen receives just the sender
			// account under FIELD_FROM.
			intent.putExtra(TataContants.TATA_USER_INFO, user);
		}

		// Request code TATA_MSG with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
		// message entry, and setAutoCancel removes the entry when it is tapped.
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.beldetix_icon)
				.setTicker(title + ": " + body)
				.setContentTitle(title)
				.setContentText(body)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(getAlarmDefaults())
				.setContentIntent(PendingIntent.getActivity(mContext, TataContants.TATA_MSG, intent, PENDING_FLAGS));
		getNotificationManager().notify(MESSAGE_NOTIFY_ID, builder.build());
	}

	private void showStatusNotify(String text) {
		// self is used without a null check, so TataConfig must already hold the signed-in user
		// before TATA_ALL is shown.
		TataUserInfo self = TataConfig.getTataUserInfo();
		// An empty alias falls back to the account name in display form.
		String title = TextUtils.isEmpty(self.getAlias()) ? TataUtils.parseAccountForDiaplay(self.getName())
				: self.getAlias();
		// A non-null text replaces the status wording; null derives the wording from the numeric
		// status.
		String status = (text != null) ? text : TataUtils.status2String(self.getStatus(), mContext, false);

		Intent intent = new Intent(mContext, TataMainApplication.class);
		// This intent carries no action and no activityName extra, unlike the other two entries.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The entry is ongoing and has no auto-cancel, and it is posted under
		// TATA_IM_KEEP_ALIVE_ID; of cancelNotify's types, only TATA_ALL removes it, through
		// cancelAll.
		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.beldetix_icon)
				.setContentTitle(title)
				.setContentText(status)
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(mContext, TataContants.TATA_ALL, intent, PENDING_FLAGS));
		getNotificationManager().notify(TataContants.TATA_IM_KEEP_ALIVE_ID, builder.build());
	}

	private void showMissedCallNotify(String remote, String text) {
		String title = mContext.getString(R.string.missed_call);
		// A non-null text replaces the number; null shows remote in display form.
		String number = (text != null) ? text : TataUtils.parseAccountForDiaplay(remote);

		Intent intent = new Intent(mContext, TataMainApplication.class);
		intent.setAction(TataContants.TATA_APP_MISS_CALL_NOTIFY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("activityName", TataCallLogsListActivity.class.getSimpleName());

		Notification.Builder builder = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.beldetix_icon)
				.setTicker(title + ": " + number)
				.setContentTitle(title)
				.setContentText(number)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(getAlarmDefaults())
				.setContentIntent(PendingIntent.getActivity(mContext, TataContants.TATA_SIP_MISS_ALL, intent, PENDING_FLAGS));
		getNotificationManager().notify(MISSED_CALL_NOTIFY_ID, builder.build());
	}

	/**
	 * The settings are read anew on every post, so a changed setting applies to the next entry.
	 * The result is DEFAULT_SOUND, DEFAULT_VIBRATE, both, or 0 for a silent entry.
	 */
	private int getAlarmDefaults() {
		TataPreferencesWrapper pre = TataPreferencesWrapper.getPreWrapper(mContext);
		int defaults = 0;
		if (pre.getOpenAlarm()) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (pre.getOpenShock()) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		return defaults;
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
