/*
 * Loads the POI categories, keeps only the requested ones, then loads the POIs and hands both to
 * the presenter of the CampusMapView built in initComponents. The two requests run one after the
 * other so the POIs arrive together with the filtered categories, and drawing the markers waits
 * for the map to be ready. Resume, pause and back presses go to the same presenter.
 */
package com.jalladex.view.campusmap;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.map.MapViewHolder;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The campus map: the school's points of interest on the map and in a searchable list. Without a
 * POI to open it starts on the category grid; with one, on that POI's details.
 */
public class CampusPoiPage extends SubPage {

	@NonNull
	private final PoiRequestParams params;
	private final boolean categoryMode;
	private CampusMapView mapView;

	public CampusPoiPage(@NonNull MainView mainView, @NonNull PoiRequestParams params) {
		// Category mode is on exactly when no POI id was given.
		this(mainView, params, params.getPoiId() == null);
	}

	protected CampusPoiPage(@NonNull MainView mainView, @NonNull PoiRequestParams params, boolean categoryMode) {
		super(mainView);
		this.params = params;
		this.categoryMode = categoryMode;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CAMPUS_MAP;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_map;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.campus_map;
	}

	@Override
	protected void initComponents(View v) {
		mapView = new CampusMapView(this, controller, v, categoryMode, params.getPoiId());
		// The wait view is shown before the first request starts; onLoadComplete is the
		// presenter's last call in the sequence.
		mapView.presenter.showWaitView();
		controller.getRequestController().getCampusPOICategories(new GetRequestCallBack<ResourcesListResource<CampusPOICategory>>() {
			@Override
			public void requestResult(@Nullable ResourcesListResource<CampusPOICategory> result) {
				final List<CampusPOICategory> categories = new ArrayList<>();
				final List<Integer> categoryIds = params.getCategoryIds();
				if (result != null) {
					for (CampusPOICategory category : result.resourcesList) {
						// A null id list keeps every category; otherwise only the listed ids stay,
						// so ids [2, 5] against categories 1, 2 and 3 keep only category 2.
						if (categoryIds == null || categoryIds.contains(category.id)) {
							categories.add(category);
						}
					}
				}
				// POIs are loaded even when the category request failed, with an empty category
				// list, so the load sequence always goes on.
				loadPois(categories);
			}
		});
	}

	private void loadPois(@NonNull final List<CampusPOICategory> categories) {
		controller.getRequestController().getCampusPOIs(params.getCategoryIds(), params.getPoiType(), new GetRequestCallBack<ResourcesListResource<CampusPOI>>() {
			@Override
			public void requestResult(@Nullable ResourcesListResource<CampusPOI> result) {
				// A failed POI request becomes an empty list, so the categories are still shown
				// and onLoadComplete still runs.
				final List<CampusPOI> pois = result == null ? new ArrayList<CampusPOI>() : result.resourcesList;
				final CampusMapPresenter presenter = mapView.presenter;
				presenter.showCategories(categories);
				presenter.onDataLoaded(new Pair<>(categories, pois));
				mapView.mapView.getMapAsync(new MapViewHolder.MapCallback() {
					@Override
					public void onMapReady(@Nullable View view, @NonNull GoogleMap googleMap) {
						presenter.showPois(googleMap, pois);
						presenter.onLoadComplete();
					}
				});
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// mapView stays null until initComponents runs, so resume and pause before that are
		// skipped.
		if (mapView != null) {
			mapView.presenter.onResume();
		}
	}

	@Override
	public void viewRemoved() {
		if (mapView != null) {
			mapView.presenter.onPause();
		}
		super.viewRemoved();
	}

	@Override
	public boolean interceptBackButtonAction() {
		// The presenter sees the back press first; the page's own back handling runs only when the
		// presenter does not take it.
		return (mapView != null && mapView.presenter.handleBackPressed()) || super.interceptBackButtonAction();
	}
}
