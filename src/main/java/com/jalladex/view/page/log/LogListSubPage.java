/*
 * Subclasses supply the empty-state text and icon, the fixed filter and whether the user picks it.
 * initComponents builds a RecyclerAdapter over the pull-to-refresh list that turns each log entry
 * into an image row and pages through the server in blocks of 30. The list reloads each time the
 * page view is added and on refreshUI.
 */
package com.jalladex.view.page.log;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import java.util.ArrayList;

/**
 * Paged list of the user's attendance log entries (place or event name and check-in time). A page
 * that does not let the user pick a filter shows only the entries of its fixed filter, and none
 * when it has no filter; one that does shows every entry until a filter is given.
 */
public abstract class LogListSubPage extends SubPage {

	/**
	 * Restricts the log to one attendance type and one object (e.g. a service provider).
	 */
	public static class LogFilter {
		@NonNull
		public final UnifiedAttendanceLog.UnifiedAttendanceLogType type;
		public final int id;

		public LogFilter(@NonNull UnifiedAttendanceLog.UnifiedAttendanceLogType type, int id) {
			this.type = type;
			this.id = id;
		}
	}

	/**
	 * Created in initComponents; until then refreshUI does nothing.
	 */
	private RecyclerAdapter<UnifiedAttendanceLog> adapter;

	protected LogListSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@StringRes
	protected abstract int getEmptyTitleResId();

	@DrawableRes
	protected abstract int getEmptyIconResId();

	protected abstract boolean allowsFilterSelection();

	@Nullable
	protected abstract LogFilter getLogFilter();

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_log_list;
	}

	@Override
	protected void initComponents(View rootView) {
		REPullRecyclerView listView = rootView.findViewById(R.id.subpage_log_list_pullrecyclerview);
		adapter = new RecyclerAdapter<UnifiedAttendanceLog>(controller.getActivity(), listView) {
			@Override
			protected int getObjectId(@NonNull UnifiedAttendanceLog log) {
				return log.id;
			}

			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull UnifiedAttendanceLog log) {
				// check_in_time_epoch is read as seconds since the epoch.
				return new UIBImageRowItem.Params(controller.getActivity())
						.setTitle(log.name)
						.setDescription(RETimeFormatter.dateTimeToString(controller.getActivity(), RETimeFormatter.Timestamp.fromEpochSeconds(log.check_in_time_epoch), false));
			}

			@Override
			protected void loadPage(int offset, int limit, @NonNull final ListResultCallback<UnifiedAttendanceLog> resultCallback) {
				// The filter is read on every page request, so a changed filter takes effect on
				// the next reload.
				LogFilter filter = getLogFilter();
				// A page with no filter that does not allow filter selection answers with an empty
				// list and sends no request, leaving the empty view to show.
				if (filter == null && !allowsFilterSelection()) {
					resultCallback.onResult(new ResourcesListResource<>(new ArrayList<UnifiedAttendanceLog>()));
					return;
				}
				// With no filter, type and id go to the server as null; otherwise the filter's
				// type code and id. offset and limit come from the adapter's paging.
				controller.getRequestController().getAttendanceLogs(filter == null ? null : filter.type.code, filter == null ? null : filter.id, offset, limit, resultCallback.asRequestCallBack());
			}

			@Override
			protected View createEmptyView() {
				return ItemListAdapter2.createEmptyView(controller.getActivity(), getEmptyIconResId(), controller.getActivity().getString(getEmptyTitleResId()), null, null);
			}

			// The first page and every later page each ask for 30 entries.
			@Override
			protected int getInitialPageSize() {
				return 30;
			}

			@Override
			protected int getPageSize() {
				return 30;
			}
		};
		listView.setAdapter(adapter);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Reloads every time the page's view is added, so coming back to the page shows fresh
		// entries.
		refreshUI();
	}

	@Override
	public void refreshUI() {
		if (adapter != null) {
			adapter.reload();
		}
	}
}
