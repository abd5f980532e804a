/*
 * Holds the account's four unread counters and the campus guide service, each read and written
 * under the object's lock. Setting the counters runs the badge callback given at construction.
 * Setting the guide runs no callback.
 */
package app.ui.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.CampusService;

/**
 * The account's badge counters (unread campus, group, conversation and notification items) and
 * the campus guide service to present. Changes are told to the account listeners.
 */
public class AccountData {

	@NonNull private final Runnable onBadgesChanged;
	private int campusUnreadCount;
	private int groupUnreadCount;
	private int conversationUnreadCount;
	private int notificationUnreadCount;
	@Nullable private CampusService campusGuide;

	AccountData(@NonNull Runnable onBadgesChanged) {
		this.onBadgesChanged = onBadgesChanged;
	}

	public synchronized int getCampusUnreadCount() {
		return campusUnreadCount;
	}

	public synchronized int getGroupUnreadCount() {
		return groupUnreadCount;
	}

	public synchronized int getConversationUnreadCount() {
		return conversationUnreadCount;
	}

	public synchronized int getNotificationUnreadCount() {
		return notificationUnreadCount;
	}

	/**
	 * All four counts change under one lock, so getters never see a half-applied update. Four
	 * separate getter calls may still mix two updates.
	 */
	public void setUnreadCounts(int campus, int group, int conversation, int notification) {
		synchronized (this) {
			campusUnreadCount = campus;
			groupUnreadCount = group;
			conversationUnreadCount = conversation;
			notificationUnreadCount = notification;
		}
		// The callback runs after the lock is released and on the caller's thread, so listeners
		// may call the getters without blocking.
		onBadgesChanged.run();
	}

	/**
	 * The campus guide service opened over the first page (MainView), null when there is none.
	 */
	@Nullable
	public synchronized CampusService getCampusGuide() {
		return campusGuide;
	}

	/**
	 * Unlike setUnreadCounts, this tells no listener.
	 */
	public synchronized void setCampusGuide(@Nullable CampusService campusGuide) {
		this.campusGuide = campusGuide;
	}
}
