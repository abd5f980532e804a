/*
 * Shows deals in a paged list that asks for 20 per page, either for the whole campus or, through
 * the package-private constructor, for one store. The store decides the page's unique id, title
 * and the store id passed to the deals request. In the campus list a tapped row opens the deal's
 * store page.
 */
package com.jalladex.view.store.info;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Deal;
import com.jalladex.studentlifemobileapi.resource.Store;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

/**
 * Paged list of deals: every campus deal, or only one store's. In the campus list a tap opens the
 * deal's store.
 */
public class DealsPage extends SubPage {

	@Nullable
	private final Store store;
	/**
	 * Created in initComponents, so it is null before that.
	 */
	private RecyclerAdapter<Deal> adapter;

	public DealsPage(@NonNull MainView mainView) {
		// The public constructor gives the campus-wide list; only this package can open one
		// store's deals.
		this(mainView, null);
	}

	DealsPage(@NonNull MainView mainView, @Nullable Store store) {
		super(mainView);
		this.store = store;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.DEALS_LIST;
	}

	@Override
	public String getPageUniqueID() {
		// Store 12's deals page gets the base id with "12" appended, so pages for different stores
		// are kept apart.
		return store == null ? super.getPageUniqueID() : super.getPageUniqueID() + store.id;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_simple_list;
	}

	@Override
	protected String getTitleString() {
		return store == null ? controller.getActivity().getString(R.string.deals) : store.name;
	}

	@Override
	protected void initComponents(View v) {
		REPullRecyclerView listView = v.findViewById(R.id.subpage_simple_list_pullrecyclerview);
		adapter = new RecyclerAdapter<Deal>(controller.getActivity(), listView) {
			@Override
			protected int getObjectId(@NonNull Deal deal) {
				return deal.id;
			}

			@NonNull
			@Override
			protected AbstractUIBParams createParams(@NonNull Deal deal) {
				return new UIBImageRowItem.Params(controller.getActivity())
						.setImage(new ImageSource(deal.image_url))
						.setTitle(deal.title)
						.setDescription(deal.description);
			}

			@Override
			protected void loadPage(int offset, int limit, @NonNull final ListResultCallback<Deal> resultCallback) {
				// A null store id asks for the deals of all stores. asRequestCallBack adapts the
				// paging callback to the request callback.
				controller.getRequestController().getDeals(store == null ? null : store.id, offset, limit, resultCallback.asRequestCallBack());
			}

			@Override
			protected View createEmptyView() {
				return ItemListAdapter2.createEmptyView(controller.getActivity(), null, controller.getActivity().getString(R.string.no_deals), null, null);
			}

			@Override
			protected int getInitialPageSize() {
				return 20;
			}

			@Override
			protected int getPageSize() {
				return 20;
			}
		};
		listView.setAdapter(adapter);
		// Only the campus list reacts to taps; one store's deal list has no selection listener.
		if (store == null) {
			adapter.setItemSelectionListener(new ItemSelectionListener<AbstractUIBParams>() {
				@Override
				public void onItemSelected(@Nullable AbstractUIBParams item, @NonNull ClickCallback callback) {
					// A row with no associated deal is ignored and the click callback is not
					// completed.
					Deal deal = AbstractUIBParams.getAssociatedObject(item);
					if (deal == null) {
						return;
					}
					openPage(new StorePage(mainView, deal.store_id));
					// The click completes with the deal's id after the store page has been opened.
					callback.completeWithItemId(deal.id);
				}
			});
		}
		// The first load; nothing is requested until this runs.
		adapter.reload();
	}
}
