/*
 * Shows a full-screen list of categories from a CategorySource and puts a check mark on the row
 * whose id matches the current selection. CategorySource owns the item list. When given a header
 * page, it also adds a filter button to that page's title bar and keeps a leading item with a null
 * id labelled with its title. updateItems replaces the list under a lock and notifies one
 * listener. The subpage registers as that listener in initComponents, rebuilds its adapter on the
 * UI thread after each change, and unregisters in kill. Tapping a row stores its id, sets the
 * header page title, calls onItemSelected and closes the page.
 */
package com.jalladex.view.subpage.category;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickAction;
import com.jalladex.androidutils.view.uicomponents.RERippleFrameLayout;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListItemView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithCheckMark;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import app.ui.utils.DialogUtils;
import app.ui.utils.accessibility.AccessibilityUtils;
import app.ui.utils.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public abstract class CategorySelectionSubPage extends SubPage {

	/**
	 * Holds null entries next to real items; nulls are drawn as separators.
	 */
	private ItemListAdapter<CategoryItem> adapter;
	private ListView listView;
	@NonNull
	private final CategorySource dataSource;

	@Nullable
	private Integer selectedId;

	/**
	 * createHeaderView returns null, so no list header is added and the header count used in the
	 * click handler is zero.
	 */
	private final View headerView;

	protected CategorySelectionSubPage(@NonNull final MainView mainView, @NonNull final CategorySource pDataSource, @Nullable final Integer initialSelectedId) {
		super(mainView);
		dataSource = pDataSource;
		headerView = createHeaderView();
		selectedId = initialSelectedId;
	}

	@NonNull
	private static ItemListAdapter<CategoryItem> createAdapter(final MainActivity mainActivity, @Nullable final CategorySelectionSubPage subPage) {
		return new ItemListAdapter<CategoryItem>(mainActivity, android.R.layout.simple_list_item_1) {

			@Override
			@NonNull
			public View getItemView(final int position, final View convertView, final ViewGroup parent) {
				final CategoryItem item = getItem(position);

				// Separators and rows report different view types, so the list never hands a
				// separator view to a row or the reverse; isItemEnabled keeps separators from
				// being clicked.
				if (item == null) {
					return ListItemView.getSeparatorView(mainActivity, convertView, parent);
				}

				final UIBListItemWithCheckMark.Params params = new UIBListItemWithCheckMark.Params(mainActivity);
				return UIBlocksContainer.getAsViewHolder(mainActivity, params.setHasCheckMark(subPage != null && StringUtils.objectsEqual(item.itemId, subPage.selectedId)).setTitle(item.label), convertView).getInflatedView();
			}

			@Override
			public int getItemViewType(final int position) {
				return getItem(position) == null ? 0 : 1;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			protected boolean isItemEnabled(final int paramInt) {
				return getItem(paramInt) != null;
			}
		};
	}

	public static void installFilterButton(final MainView mainView, final BasePage page, final ClickAction action) {
		setupFilterButton(mainView, page, action, 48f);
	}

	/**
	 * Moves the title container in by extraSpace dp on the right, adds a 48 dp ripple frame with a
	 * 24 dp filter icon at its right edge, and pads the title 48 dp on the right. The title view's
	 * parent must be a ViewGroup with margin layout params, or the casts throw; each call adds
	 * another button.
	 */
	private static void setupFilterButton(final MainView mainView, final BasePage page, final ClickAction action, final float extraSpace) {
		final Context context = mainView.getAppController().getActivity();
		final TextView component = page.getTitleView();
		final ViewGroup view = (ViewGroup) component.getParent();
		final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.rightMargin = (int) DialogUtils.dpToPx(context, extraSpace);
		view.setLayoutParams(params);
		final RERippleFrameLayout fl = new RERippleFrameLayout(context);
		fl.setId(R.id.header_filter_button);
		AccessibilityUtils.setAccessibilityHint(fl, context.getString(R.string.accessibility_filter_button_hint));
		final ViewWithFlatScaledBackground circleView = new ViewWithFlatScaledBackground(context);
		circleView.setBackgroundResource(R.drawable.ic_filter);
		circleView.setPaintColor(ThemeColors.getMainColor(context));
		circleView.setPaintPressedColor(ThemeColors.getMainColor(context));
		circleView.setPaintDisabledColor(DialogUtils.getColor(context, R.color.light_gray));
		final FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams((int) DialogUtils.dpToPx(context, 24f), (int) DialogUtils.dpToPx(context, 24f));
		innerLp.gravity = Gravity.CENTER;
		fl.addView(circleView, innerLp);
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) DialogUtils.dpToPx(context, 48f), (int) DialogUtils.dpToPx(context, 48f));
		lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		view.addView(fl, lp);
		component.setPadding((int) DialogUtils.dpToPx(context, 8f), component.getPaddingTop(), (int) DialogUtils.dpToPx(context, 48f), component.getPaddingBottom());
		fl.setOnClickListener(action);
	}

	//
	// SubPage
	//

	@Override
	public int getInAnimation() {
		return 3;
	}

	@Override
	public int getOutAnimation() {
		return 2;
	}

	//
	// Components
	//

	@Nullable
	private View createHeaderView() {
		return null;
	}

	@Override
	public final int getLayoutID() {
		return R.layout.subpage_category_selection;
	}

	@Override
	public final void initComponents(final View view) {
		listView = view.findViewById(R.id.subpage_category_selection_listview);
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}

		adapter = createAdapter(controller.getActivity(), this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ItemClickAction(AnalyticsAction.ROW_SELECTION) {

			@Override
			protected void onItemClickImpl(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId, final ClickCallback callback) {
				// Subtracts the header count so the list position maps to the adapter index.
				final CategoryItem item = adapter.getItem(pPosition - listView.getHeaderViewsCount());
				selectedId = item.itemId;
				final BasePage headerPage = dataSource.getHeaderPage();
				if (headerPage != null) {
					headerPage.setTitleComponentText(item.label);
				}

				onItemSelected(item.itemId);
				closeSubPage();
				callback.completeWithItemId(item.itemId);
			}
		});

		// updateItems may call onChanged on any thread, so the refresh is posted to the UI thread.
		dataSource.setListener(new CategoryChangeListener() {

			@Override
			public void onChanged() {
				refreshOnUiThread();
			}
		});

		// Fills the list once for items that existed before the listener was set.
		refreshOnUiThread();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		DialogUtils.initViewForActivity(controller.getActivity(), view);
	}

	private void refreshOnUiThread() {
		controller.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				rebuildItems();
			}
		});
	}

	private void rebuildItems() {
		// Example: source items [All, A, B] become [null, All, null, A, B], so the first item sits
		// between two separators.
		adapter.clear();
		final List<CategoryItem> updatedItems = dataSource.getItems();

		// the first item is framed by null entries, which are rendered as separators
		if (updatedItems.size() > 0) {
			final CategoryItem headerItem = updatedItems.get(0);

			adapter.add(null);
			adapter.add(headerItem);
			adapter.add(null);
		}

		// Starts at 1 because the first item was added above.
		for (int i = 1; i < updatedItems.size(); i++) {
			final CategoryItem item = updatedItems.get(i);
			adapter.add(item);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.categories;
	}

	@Override
	@Nullable
	public Integer getAccTravFirstBodyViewId() {
		return R.id.subpage_category_selection_listview;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CATEGORY_SELECTION;
	}

	@Override
	public synchronized void kill() {
		super.kill();

		// Without this, a later updateItems would keep refreshing a page that has been killed.
		dataSource.setListener(null);
	}

	public static class CategoryItem {
		@Nullable
		public final Integer itemId;
		@NonNull
		public final String label;

		public CategoryItem(@Nullable final Integer id, @NonNull final String label) {
			itemId = id;
			this.label = label;
		}

		@Override
		@NonNull
		public String toString() {
			return label;
		}
	}

	public static abstract class CategorySource {
		private final BasePage headerPage;
		final String title;
		private final MainView mainView;
		private final List<CategoryItem> items;
		/**
		 * Holds at most one listener; setListener replaces it, and updateItems reads it once into
		 * a local before calling it.
		 */
		private CategoryChangeListener listener;

		protected CategorySource(final MainView mainView, final BasePage page, final String title) {
			this.mainView = mainView;
			headerPage = page;
			if (headerPage != null) {
				setupFilterButton(mainView, headerPage, new ClickAction(AnalyticsAction.PAGE_TITLE_CATEGORY_DROPDOWN) {

					@Override
					public void onClickImpl(final View view, @NonNull final ClickCallback callback) {
						CategorySource.this.openSubPage();
						callback.complete();
					}
				}, getFilterButtonWidth());
			}
			this.title = title;
			items = new ArrayList<>();
			if (headerPage != null) {
				// The leading item has a null id and is added only when there is a header page;
				// updateItems adds it again after each clear.
				items.add(new CategoryItem(null, title));
			}
		}

		@UiThread
		private void applyFilterEnabled(final boolean pEnabled) {
			// Needs a non-null header page whose view holds the filter button added by
			// setupFilterButton; with no header page this throws.
			final View view = headerPage.getView().findViewById(R.id.header_filter_button);
			view.setEnabled(pEnabled);
			if (view instanceof ViewGroup) {
				final ViewGroup vg = (ViewGroup) view;
				if (vg.getChildCount() > 0) {
					// The icon inside the frame is toggled too, so its disabled paint colour
					// shows.
					vg.getChildAt(0).setEnabled(pEnabled);
				}
			}
		}

		void openSubPage() {
			mainView.showPage(createSubPage());
		}

		void setListener(final CategoryChangeListener pListener) {
			listener = pListener;
		}

		public void updateItems(final List<CategoryItem> pItems) {
			// getItems copies the list under the same lock, so a reader never sees it half
			// rebuilt.
			synchronized (items) {
				items.clear();
				if (headerPage != null) {
					items.add(new CategoryItem(null, title));
				}
				items.addAll(pItems);
			}
			final CategoryChangeListener currentListener = listener;
			if (currentListener != null) {
				currentListener.onChanged();
			}
		}

		public void setFilterEnabled(final boolean enabled) {
			mainView.getAppController().getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					applyFilterEnabled(enabled);
				}
			});
		}

		protected abstract CategorySelectionSubPage createSubPage();

		protected abstract void doReload();

		/**
		 * Returns a copy; changing it does not change the source.
		 */
		public List<CategoryItem> getItems() {
			synchronized (items) {
				return new ArrayList<>(items);
			}
		}

		protected float getFilterButtonWidth() {
			return 48f;
		}

		BasePage getHeaderPage() {
			return headerPage;
		}

		/**
		 * Delegates to the subclass's doReload.
		 */
		public void reload() {
			doReload();
		}
	}

	protected abstract void onItemSelected(final Integer itemId);

	interface CategoryChangeListener {
		void onChanged();
	}
}
