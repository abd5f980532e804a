/*
 * Builds, for any group type through GroupPrivacyAdapter, the checked-change action of an
 * OnOffOptionView. The adapter gives the group's id, its stored visibility and the request that
 * changes it.
 */
package com.jalladex.view.page.profile.edit.toggle;

import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.listeners.CheckedChangeAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.OnOffOptionView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.utils.ResultCallback;

import app.ui.controller.AppController;

/**
 * Switch that shows or hides the user's membership of one group. A change is sent to the server;
 * when it fails, the switch goes back to the group's stored visibility.
 */
public final class GroupPrivacyToggle {
	
	private GroupPrivacyToggle() {}
	
	public interface GroupPrivacyAdapter<T> {
		int getGroupId(@NonNull T group);
		
		void requestUpdate(int groupID, boolean isChecked, ResultCallback<T> callback);
		
		boolean isVisible(@NonNull T group);
	}
	
	@NonNull
	public static <T> CheckedChangeAction create(@NonNull final AppController controller, @NonNull AnalyticsAction action, @NonNull final OnOffOptionView toggle,
			@NonNull final T group, @NonNull final GroupPrivacyAdapter<T> adapter) {
		return new CheckedChangeAction(action) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback callback) {
				// A change matching the stored visibility sends nothing, for example when the
				// switch already shows that value.
				if (isChecked == adapter.isVisible(group)) {
					callback.complete();
					return;
				}
				// The switch stays disabled while the request runs, so the user cannot start a
				// second change.
				toggle.setEnabled(false);
				adapter.requestUpdate(adapter.getGroupId(group), isChecked, new ResultCallback<T>() {
					@Override
					public void result(@Nullable T updated) {
						controller.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The switch is set from adapter.isVisible(group), not from
								// updated, so it keeps the new value only if the request changed
								// what the adapter reports for this group.
								toggle.setChecked(adapter.isVisible(group));
								toggle.setEnabled(true);
							}
						});
					}
				});
				callback.complete();
			}
		};
	}
}
