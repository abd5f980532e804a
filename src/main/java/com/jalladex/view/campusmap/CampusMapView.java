/*
 * Finds and wires the campus map page's views, builds the three list adapters and creates the
 * presenter that holds the map logic. Every button, marker tap and search edit is forwarded to the
 * presenter. The package-private methods below change what the drawer shows: setAdapter picks
 * which adapter the single list view displays, and showPois and showPoiDetails refill two of them.
 */
package com.jalladex.view.campusmap;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.map.MapViewHolder;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.AbstractResourceWithLocation;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.BlockListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenuRow;

import java.util.List;

/**
 * The views of a campus map page: the map, and under it a drawer with a search bar, a bar to go
 * back from a POI, and one list showing the category grid, the POIs or one POI's details. User
 * actions go to the presenter, which it creates.
 */
public class CampusMapView {

	/**
	 * Package-private, so other classes in this package can read these views and adapters
	 * directly.
	 */
	final MapViewHolder mapView;
	final Drawer drawer;
	final View categoryList;
	final View searchPanel;
	final View filterPanel;
	final View clearButton;
	final CategoryIcon categoryIcon;
	final EditText searchInput;
	final BlockListAdapter categoryAdapter;
	final BlockListAdapter poiAdapter;
	final BlockListAdapter poiDetailsAdapter;
	final CampusMapPresenter presenter;

	@NonNull
	private final AppController controller;
	@NonNull
	private final BasePage page;
	@NonNull
	private final ListView listView;
	@Nullable
	private final Integer initialPoiId;

	CampusMapView(@NonNull BasePage page, @NonNull AppController controller, @NonNull View root, boolean categoryMode, @Nullable Integer initialPoiId) {
		this.page = page;
		this.controller = controller;
		this.initialPoiId = initialPoiId;
		final Context context = root.getContext();
		mapView = root.findViewById(R.id.subpage_campus_map_mapview);
		drawer = root.findViewById(R.id.subpage_campus_map_drawer);
		// categoryList holds the search bar view; tapping it asks the presenter to refresh once
		// the map is ready.
		categoryList = root.findViewById(R.id.subpage_campus_map_search_bar);
		searchPanel = root.findViewById(R.id.subpage_campus_map_search_panel);
		filterPanel = root.findViewById(R.id.subpage_campus_map_filter_panel);
		clearButton = root.findViewById(R.id.subpage_campus_map_clear_button);
		categoryIcon = root.findViewById(R.id.subpage_campus_map_category_icon);
		searchInput = root.findViewById(R.id.subpage_campus_map_search_input);
		listView = root.findViewById(R.id.subpage_campus_map_listview);
		// The category adapter builds grid menu rows and both POI adapters build plain rows; all
		// three share one list view, swapped with setAdapter.
		categoryAdapter = new BlockListAdapter(context, UIBGridMenuRow.Params.class);
		poiAdapter = new BlockListAdapter(context, UIBBaseRowItem.Params.class);
		poiDetailsAdapter = new BlockListAdapter(context, UIBBaseRowItem.Params.class);
		// The presenter is created only after every view and adapter field is set, since it
		// receives this object; the listeners below read the presenter only when they fire.
		presenter = new CampusMapPresenter(controller, this, categoryMode);

		categoryList.setOnClickListener(new ClickAction(AnalyticsAction.OPEN_SEARCH_CLICK) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				presenter.refreshOnMapReady();
				callback.complete();
			}
		});
		clearButton.setOnClickListener(new ClickAction(AnalyticsAction.SEARCH_TEXT_BOX_CLOSE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				presenter.clearSearch();
				callback.complete();
			}
		});
		root.findViewById(R.id.subpage_campus_map_back_button).setOnClickListener(new ClickAction(AnalyticsAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				presenter.goBack();
				callback.complete();
			}
		});
		// The marker listener can be attached only once the asynchronous map is ready.
		mapView.getMapAsync(new MapViewHolder.MapCallback() {
			@Override
			public void onMapReady(@Nullable View view, @NonNull GoogleMap googleMap) {
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						presenter.onMarkerClick(marker);
						// Returning true tells Google Maps the click is handled, so its default
						// camera centring and info window do not run.
						return true;
					}
				});
			}
		});
		searchInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change to the text, including text set from code, so each edit
				// starts a presenter search.
				presenter.search(s.toString());
			}
		});
	}

	void setAdapter(@NonNull BlockListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	void showPois(@NonNull List<PoiMarker> markers) {
		// Clearing first makes repeated calls replace the rows instead of appending;
		// notifyDataSetChanged at the end redraws the list.
		poiAdapter.clear();
		for (final PoiMarker marker : markers) {
			poiAdapter.add(new UIBBaseRowItem.Params(controller.getMainActivity())
					.setTitle(marker.poi.name)
					.setDescription(marker.category.name)
					.setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							// Each row's listener keeps its own marker, so a tap reports the id of
							// the POI on that row.
							presenter.showPoi(marker.poi.id);
							callback.completeWithItemId(marker.poi.id);
						}
					}));
		}
		poiAdapter.notifyDataSetChanged();
	}

	/**
	 * The POI's name and category, and its place; a tap on the place asks for directions.
	 */
	void showPoiDetails(@NonNull PoiMarker marker) {
		// The adapter is emptied and refilled with two rows each time, so it only ever holds the
		// latest POI.
		final CampusPOI poi = marker.poi;
		poiDetailsAdapter.clear();
		poiDetailsAdapter.add(new UIBBaseRowItem.Params(controller.getMainActivity()).setTitle(poi.name).setDescription(marker.category.name));
		poiDetailsAdapter.add(new UIBBaseRowItem.Params(controller.getMainActivity())
				.setTitle(AbstractResourceWithLocation.getLocationString(poi))
				.setDescription(R.string.directions)
				.setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						controller.openDirections(poi.latitude, poi.longitude);
						callback.completeWithItemId(poi.id);
					}
				}));
		poiDetailsAdapter.notifyDataSetChanged();
	}

	void setWaitViewVisible(boolean visible) {
		page.setWaitViewVisible(visible);
	}

	/**
	 * Opens the POI the page was asked for, once the markers exist.
	 */
	void finishLoading() {
		// The drawer's top separator is hidden once loading ends, whether or not a POI was
		// requested.
		drawer.setTopSeparatorLineVisible(false);
		if (initialPoiId != null) {
			// Runs only when the page was opened for a particular POI.
			presenter.selectPoiFromSearch(initialPoiId);
		}
	}

	/** The panel under the map; closed, it shows only its bars. */
	public static class Drawer extends LinearLayout {

		public Drawer(Context context, @Nullable AttributeSet attrs) {
			super(context, attrs);
		}

		public void setDrawerOpen(boolean open) {
			// The list view is looked up among the drawer's children on every call; closing uses
			// GONE, so the bars take no list space.
			findViewById(R.id.subpage_campus_map_listview).setVisibility(open ? VISIBLE : GONE);
		}

		public void setTopSeparatorLineVisible(boolean visible) {
			findViewById(R.id.subpage_campus_map_drawer_separator).setVisibility(visible ? VISIBLE : GONE);
		}
	}

	/** The icon of the selected category, on a circle of the category colour. */
	public static class CategoryIcon extends ImageView {

		public CategoryIcon(Context context, @Nullable AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Each call builds a new oval in the given colour and sets it as the background, replacing
		 * the previous circle; the icon image itself is unchanged.
		 */
		public void setAllPaintColors(int color) {
			final GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			circle.setColor(color);
			setBackground(circle);
		}
	}
}
