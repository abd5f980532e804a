/*
 * Shows a list of featured items in one of two modes, set by the constructor. With no services it
 * fetches the school's campus guide tiles; with a given list it shows those services and fetches
 * nothing. Both modes fill the same adapter on the UI thread, replacing all items and adding a
 * placeholder when there are none. The page refreshes each time its view is added and whenever the
 * school changes. The mode also picks the title, the analytics context and the page id.
 */
package com.jalladex.view.page.campusguide;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.jalladex.view.MainView;
import com.jalladex.view.directory.CampusServicePage;
import com.jalladex.view.page.TabRootPage;
import app.ui.model.listener.CampusListener;
import com.jalladex.view.uicomponents.RecyclerAdapter2;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyListPlaceHolder;
import com.jalladex.view.uicomponents.uiblock.UIBFeaturedItem;

import java.util.List;

/**
 * The Campus tab: the school's campus guide as a list of tiles, each opening its link. Built with
 * a list of campus services (the security services), it shows those services instead, each
 * opening its service page.
 */
public class CampusGuidePage extends TabRootPage {

	/**
	 * Null selects tile mode. A list selects services mode and stays fixed for the life of the
	 * page.
	 */
	@Nullable
	private final List<CampusService> services;
	private RecyclerAdapter2 adapter;

	public CampusGuidePage(@NonNull MainView mainView) {
		super(mainView);
		this.services = null;
	}

	public CampusGuidePage(@NonNull MainView mainView, @NonNull List<CampusService> services) {
		super(mainView);
		this.services = services;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return services == null ? AnalyticsContext.CAMPUS_GUIDE : AnalyticsContext.CAMPUS_SECURITY;
	}

	@Override
	public String getPageUniqueID() {
		// The suffix keeps the services page's id apart from the guide page's id.
		return services == null ? super.getPageUniqueID() : super.getPageUniqueID() + "services";
	}

	@Override
	protected int getLayoutID() {
		return R.layout.page_campus_guide;
	}

	@Override
	protected int getTitleStringResId() {
		return services == null ? R.string.campus_guide : R.string.campus_security;
	}

	@Override
	protected void initComponents(View v) {
		RERecyclerView recyclerView = v.findViewById(R.id.page_campus_guide_recyclerview);
		adapter = new RecyclerAdapter2(controller.getActivity(), UIBFeaturedItem.Params.class, UIBEmptyListPlaceHolder.Params.class);
		recyclerView.setAdapter(adapter);
		// After a school change the tiles are fetched again; in services mode the same list is
		// shown again.
		addModelListener(new CampusListener() {
			@Override
			public void onSchoolChanged() {
				refreshUI();
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}

	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		if (services != null) {
			// No request is needed, but the items are still changed on the UI thread and runAfter
			// still runs.
			controller.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showServices(services);
					runAfter.run();
				}
			});
			return;
		}
		setWaitViewVisible(true);
		controller.getRequestController().getCampusGuideTiles(new GetRequestCallBack<ResourcesListResource<CampusGuideTile>>() {
			@Override
			public void requestResult(@Nullable final ResourcesListResource<CampusGuideTile> result) {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed request gives null, which shows the empty placeholder just like
						// an empty list.
						showTiles(result == null ? null : result.resourcesList);
						setWaitViewVisible(false);
						runAfter.run();
					}
				});
			}
		});
	}

	private void showTiles(@Nullable List<CampusGuideTile> tiles) {
		adapter.clearItems();
		if (tiles == null || tiles.isEmpty()) {
			adapter.addItem(new UIBEmptyListPlaceHolder.Params(controller.getActivity()).setTitleTextResId(R.string.campus_guide_empty));
		} else {
			for (CampusGuideTile tile : tiles) {
				adapter.addItem(CampusGuideHelper.createTileParams(mainView, tile));
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void showServices(@NonNull List<CampusService> campusServices) {
		adapter.clearItems();
		// With no services only the placeholder is added, since the loop below adds nothing.
		if (campusServices.isEmpty()) {
			adapter.addItem(new UIBEmptyListPlaceHolder.Params(controller.getActivity()).setTitleTextResId(R.string.campus_guide_empty));
		}
		for (final CampusService service : campusServices) {
			adapter.addItem(new UIBFeaturedItem.Params(controller.getActivity())
					.setImageURL(controller.getPermissionController().resolveImageUrl(service.logo_url))
					.setUseBrandingColor(true)
					.setTitleText(service.name)
					.setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View view, @NonNull ClickCallback callback) {
							// Each service opens its own service page, and the click completes
							// with the service id.
							openPage(new CampusServicePage(mainView, service.id));
							callback.completeWithItemId(service.id);
						}
					}));
		}
		adapter.notifyDataSetChanged();
	}
}
