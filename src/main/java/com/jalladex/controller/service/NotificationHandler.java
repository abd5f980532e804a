package com.jalladex.controller.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.WlOverrides;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.notification.NotificationPayload;

/**
 * Shows push payloads as system notifications and removes them again once clicked or once the
 * page of their object is viewed. A notification's tag is the name of its ViewedNotification kind
 * and its id the id of the object it is about, so a page can hide the ones it shows.
 */
public final class NotificationHandler {

	/**
	 * What a notification is about; a page showing that object hides it (BasePage).
	 */
	public enum ViewedNotification {
		APP_REMINDER_CAMPUS_EVENT, APP_REMINDER_EVENT, APP_REMINDER_EXAM, APP_REMINDER_TODO,
		NEW_CAMPUS_WALL_COMMENT, NEW_CAMPUS_WALL_COMMENT_LIKE, NEW_CAMPUS_WALL_THREAD,
		NEW_CAMPUS_WALL_THREAD_LIKE, NEW_CHANNEL_SUB_LEVEL_POST, NEW_SOCIAL_GROUP_COMMENT,
		NEW_SOCIAL_GROUP_COMMENT_LIKE, NEW_SOCIAL_GROUP_THREAD, REACTION_TO_CHANNEL_SUB_LEVEL_POST, OTHER
	}

	static final String CHANNEL_ID = "notifications";

	private NotificationHandler() {
	}

	/**
	 * The kind of notification a payload type gives (see AppController.dispatchNotification).
	 */
	@NonNull
	static ViewedNotification kindOf(int type) {
		switch (type) {
			case -2: return ViewedNotification.APP_REMINDER_EVENT;
			case -22: return ViewedNotification.APP_REMINDER_TODO;
			case -23: return ViewedNotification.APP_REMINDER_EXAM;
			case -24: case 402: case 403: return ViewedNotification.APP_REMINDER_CAMPUS_EVENT;
			case 2: case 3: return ViewedNotification.NEW_CAMPUS_WALL_COMMENT;
			case 4: return ViewedNotification.NEW_CAMPUS_WALL_COMMENT_LIKE;
			case 5: return ViewedNotification.NEW_SOCIAL_GROUP_THREAD;
			case 6: case 7: return ViewedNotification.NEW_SOCIAL_GROUP_COMMENT;
			case 8: return ViewedNotification.NEW_SOCIAL_GROUP_COMMENT_LIKE;
			case 110: case 111: case 112: return ViewedNotification.NEW_CHANNEL_SUB_LEVEL_POST;
			case 113: case 114: return ViewedNotification.REACTION_TO_CHANNEL_SUB_LEVEL_POST;
			default: return ViewedNotification.OTHER;
		}
	}

	static boolean areNotificationsEnabled(@NonNull Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return nm != null && nm.areNotificationsEnabled();
	}

	/**
	 * Posts the payload ("title" and "message" texts) as a system notification; clicking it opens
	 * MainActivity with the payload and the notification's tag and id.
	 */
	public static void handle(@NonNull REService service, @NonNull Bundle messageData) {
		NotificationPayload payload = new NotificationPayload(messageData);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		String tag = kindOf(payload.type).name();
		int id = payload.id == null ? 0 : payload.id;
		Intent intent = new Intent(service, MainActivity.class);
		intent.setAction("com.jalladex.click_on_notification");
		intent.putExtras(messageData);
		intent.putExtra("oll_notification_tag", tag);
		intent.putExtra("oll_notification_id", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent content = PendingIntent.getActivity(service, tag.hashCode() * 31 + id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, WlOverrides.getAppName(service),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(service, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(service);
		}
		String title = messageData.getString("title");
		builder.setSmallIcon(service.getApplicationInfo().icon != 0 ? service.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
				.setContentTitle(title == null ? WlOverrides.getAppName(service) : title)
				.setContentText(messageData.getString("message"))
				.setContentIntent(content)
				.setAutoCancel(true);
		nm.notify(tag, id, builder.build());
	}

	/**
	 * The user opened the notification: it is removed from the status bar.
	 */
	public static void onNotificationClicked(@NonNull REService service, @Nullable String tag, int id) {
		hideNotification(service, tag, id);
	}

	/**
	 * Removes the notification of that kind and object, if shown.
	 */
	public static void hideNotification(@NonNull Context context, @Nullable String tag, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(tag, id);
		}
	}
}
