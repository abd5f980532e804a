/*
 * Lists up to PAGE_SIZE of the user's notifications in a two-line row adapter and opens one on
 * tap. refreshUIImpl fetches the first page and refills the adapter on the UI thread, showing the
 * empty view when nothing is left; session changes trigger the same refresh. The static helpers
 * build a row's title and route a notification through the controller's dispatcher, then mark it
 * read.
 */
package com.jalladex.view.pages.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationPayload;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;
import com.jalladex.view.page.TabRootPage;
import com.jalladex.view.uicomponents.uiblock.UIBUserNotification;

import java.util.ArrayList;

import app.ui.controller.AppController;

/**
 * The notifications tab: the user's latest notifications, newest first. Tapping one opens the
 * page it is about.
 */
public class NotificationsPage extends TabRootPage {
	
	/**
	 * The single page requested holds at most 50 notifications.
	 */
	static final int PAGE_SIZE = 50;
	
	private ArrayAdapter<UserNotification> adapter;
	private View emptyView;
	
	public NotificationsPage(@NonNull MainView mainView) {
		super(mainView);
	}
	
	/**
	 * A title naming what the notification is about.
	 */
	@NonNull
	public static String getNotificationTitle(@NonNull Context context, @NonNull UserNotification notification) {
		// The type number picks the title resource by value or range. For example, type 5 falls in
		// 1..8 and gets the wall title, 110 falls in 101..114 and gets the channel title, and any
		// unmatched type gets the campus title.
		int type = notification.notification_type;
		int titleRes;
		if (type == -1) {
			titleRes = R.string.notification_title_message;
		}
		else if (type >= 1 && type <= 8) {
			titleRes = R.string.notification_title_wall;
		}
		else if (type >= 101 && type <= 114) {
			titleRes = R.string.notification_title_channel;
		}
		else if (type == 301 || type == 302) {
			titleRes = R.string.notification_title_alert;
		}
		else if (type == -24 || type == 402 || type == 403) {
			// The ranges do not overlap, so the order of these checks does not change the result.
			titleRes = R.string.notification_title_event;
		}
		else {
			titleRes = R.string.notification_title_campus;
		}
		return context.getString(titleRes);
	}
	
	/**
	 * Opens the page of the notification, as a tap on the system notification would.
	 */
	public static void openNotification(@NonNull AppController controller, @NonNull UserNotification notification) {
		Bundle bundle = new Bundle();
		// obj_id is stored under id, chat_id and user_id alike, so the same value is found
		// whichever of these keys is read.
		bundle.putInt("type", notification.notification_type);
		bundle.putInt("id", notification.obj_id);
		bundle.putInt("group_id", notification.group_id);
		bundle.putInt("chat_id", notification.obj_id);
		bundle.putInt("user_id", notification.obj_id);
		// The page is dispatched first; the read request follows and is not awaited.
		controller.dispatchNotification(new NotificationPayload(bundle), false, true);
		controller.getRequestController().markNotificationRead(notification.id, new PutRequestCallBack<UserNotification>() {
			@Override
			protected void requestResult(@Nullable UserNotification read) {
				// The notification queue is refreshed whatever the outcome, including a null
				// result.
				controller.getNotificationQueue().refresh();
			}
		});
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.NOTIFICATIONS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.page_notifications;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.notifications;
	}
	
	@Override
	protected void initComponents(View v) {
		ListView listView = v.findViewById(R.id.page_notifications_listview);
		emptyView = v.findViewById(R.id.page_notifications_empty_textview);
		// Rows use the platform's two-line item layout: text1 holds the title and time, text2 the
		// body.
		adapter = new ArrayAdapter<UserNotification>(controller.getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<UserNotification>()) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				// super.getView supplies the row and fills text1, then both lines are overwritten
				// below.
				View row = super.getView(position, convertView, parent);
				// For example, text1 becomes the message title, " · ", then the time since
				// content_updated_time_epoch, read as epoch seconds.
				UserNotification notification = getItem(position);
				Context context = getContext();
				((TextView) row.findViewById(android.R.id.text1)).setText(getNotificationTitle(context, notification)
						+ " · " + RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromEpochSeconds(notification.content_updated_time_epoch)));
				((TextView) row.findViewById(android.R.id.text2)).setText(UIBUserNotification.getUserNotificationText(context, notification));
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// A tap uses the static helper, so it also marks the notification read.
				openNotification(controller, adapter.getItem(position));
			}
		});
		addSessionManagerListener(new SessionListener() {
			@Override
			public void onSessionChanged() {
				refreshUI();
			}
		});
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		setWaitViewVisible(true);
		// Requests page 1 with PAGE_SIZE items; page numbers start at 1 here.
		controller.getRequestController().getUserNotifications(1, PAGE_SIZE, new GetRequestCallBack<ResourcesListResource<UserNotification>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<UserNotification> result) {
				// Adapter and view changes are posted to the UI thread.
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						// A failed load keeps the previous rows, and the empty view then reflects
						// those.
						if (result != null) {
							adapter.clear();
							adapter.addAll(result.resourcesList);
						}
						emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
						runAfter.run();
					}
				});
			}
		});
	}
}
