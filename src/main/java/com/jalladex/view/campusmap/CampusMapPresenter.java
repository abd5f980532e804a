/*
 * Drives a campus map screen: a MapState value records whether the drawer shows the category grid,
 * a POI list filtered by category or text, or one POI's details, and each user action changes that
 * state and then brings the markers, adapter, drawer and camera into line with it. showCategories
 * must store categories before showPois, because fill builds markers only for POIs whose
 * category_id matches a stored category. onLoadComplete then picks the starting state from
 * categoryMode. Map work goes through getMapAsync callbacks, so it runs once the map is ready.
 * onPause and onResume set drawerLocked, which decides whether the drawer may be opened or closed.
 */
package com.jalladex.view.campusmap;

import app.ui.controller.AppController;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.maps.geo.util.GeoMath;
import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;
import app.ui.utils.accessibility.AccessibilityUtils;
import app.ui.utils.theme.ThemeColors;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.map.MapViewHolder;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.CampusPOI;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;
import com.jalladex.studentlifemobileapi.resource.School;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenu;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenuOption;
import com.jalladex.view.uicomponents.uiblock.UIBGridMenuRow;

import java.util.ArrayList;
import java.util.List;

class CampusMapPresenter {
	
	/**
	 * The two details states that name a list remember which list back navigation returns to;
	 * POI_DETAILS_ALONE is entered from CATEGORIES_LIST.
	 */
	private enum MapState {
		LOADING, 
		CATEGORIES_LIST, 
		POIS_BY_CATEGORY, 
		POIS_BY_TEXT_SEARCH, 
		POI_DETAILS_WITH_TEXT_SEARCH, 
		POI_DETAILS_WITH_CATEGORY,
		POI_DETAILS_ALONE;
		
		/**
		 * Linear scan by identity; an empty states array gives false.
		 */
		static boolean isAny(final @NonNull MapState state, final @NonNull MapState... states) {
			for (final @NonNull MapState state2 : states) {
				if (state == state2) {
					return true;
				}
			}
			return false;
		}
	}
	
	@NonNull
	private final AppController appController;
	@NonNull
	private final MarkerIconProvider iconProvider;
	@NonNull
	private final CampusMapView view;
	@NonNull
	private final StringUtils.TextMatcher textMatcher;
	/**
	 * True starts the screen on the category grid (CATEGORIES_LIST); false starts on the full POI
	 * list in POIS_BY_TEXT_SEARCH.
	 */
	private final boolean categoryMode;

	@NonNull
	private MapState state = MapState.LOADING;
	/**
	 * Starts true and flips only when onZoomChanged crosses the 18 threshold; createMarkerIcon
	 * reads it for every unselected marker.
	 */
	private boolean zoomedOut = true;

	/**
	 * Package-visible and replaced as a whole by showCategories and fill; onDataLoaded copies both
	 * when no data is passed.
	 */
	final List<CampusPOICategory> categories = new ArrayList<>();
	/**
	 * markers holds one entry per POI that got a map marker, grouped in category order;
	 * visibleMarkers is the subset rebuilt by updateVisibleMarkers.
	 */
	private final List<PoiMarker> markers = new ArrayList<>();
	private final List<PoiMarker> visibleMarkers = new ArrayList<>();
	final List<CampusPOI> pois = new ArrayList<>();
	
	@Nullable
	private CampusPOICategory selectedCategory = null;
	@Nullable
	private PoiMarker selectedMarker = null;
	
	@Nullable
	private String searchText;
	
	/**
	 * True between onPause and onResume; openDrawerIfNeeded acts only when it is false and
	 * closeDrawerIfNeeded only when it is true.
	 */
	private boolean drawerLocked;
	/**
	 * Makes the adapter and marker setup in onLoadComplete run once, although the state is reset
	 * on every call.
	 */
	private boolean dataLoaded;

	CampusMapPresenter(final @NonNull AppController appController, final @NonNull CampusMapView view, final boolean categoryMode) {
		this.appController = appController;
		this.view = view;
		this.categoryMode = categoryMode;
		this.iconProvider = new MarkerIconProvider(appController, view);
		this.textMatcher = new StringUtils.TextMatcher();
	}

	private void showSearchBar() {
		// Shows categoryList; hideCategoryList hides it again with an animation.
		view.categoryList.setVisibility(View.VISIBLE);
	}

	/**
	 * Only a crossing of the threshold does work: 17 to 18 stays zoomed out because 18 <= 18,
	 * while 18 to 18.5 switches to zoomed in and rebuilds the icons.
	 */
	void onZoomChanged(final float zoom) {
		final boolean isZoomedOut = zoom <= 18f;
		if (zoomedOut == isZoomedOut) {
			return;
		}

		zoomedOut = isZoomedOut;
		clearMarkerSelectionOnMove();
	}

	/**
	 * setMarkerSelected(false) rebuilds each icon from the new zoomedOut value; the selected
	 * marker is skipped because its icon does not depend on zoom.
	 */
	private void clearMarkerSelectionOnMove() {
		view.mapView.getMapAsync(new MapViewHolder.MapCallback() {
			@Override
			public void onMapReady(final @Nullable View view, final @NonNull GoogleMap googleMap) {
				for (final PoiMarker poiMarker : markers) {
					if (poiMarker == selectedMarker) {
						continue;
					}

					setMarkerSelected(poiMarker, false);
				}
			}
		});
	}

	/**
	 * The trimmed text is stored and the clear button toggled in every state, but filtering and
	 * camera fitting happen only in POIS_BY_TEXT_SEARCH. The live visibleMarkers list is returned.
	 */
	List<PoiMarker> search(final @Nullable String text) {
		this.searchText = StringUtils.trim(text);

		if (StringUtils.isEmpty(this.searchText)) {
			hideClearButton();
		} else {
			showClearButton();
		}
		if (this.state != MapState.POIS_BY_TEXT_SEARCH) {
			return visibleMarkers;
		}
		updateVisibleMarkers();
		view.showPois(visibleMarkers);
		
		fitMapToMarkers();
		
		return visibleMarkers;
	}

	/**
	 * Filter priority: a selected category wins over search text, and null or empty search text
	 * shows every marker. The marker text and the search text are both passed through
	 * textMatcher.normalize before the substring check.
	 */
	private void updateVisibleMarkers() {
		visibleMarkers.clear();

		if (selectedCategory != null) {
			for (final PoiMarker poiMarker : markers) {
				if (poiMarker.category.id == selectedCategory.id) {
					visibleMarkers.add(poiMarker);
					poiMarker.marker.setVisible(true);
				} else {
					poiMarker.marker.setVisible(false);
				}
			}
		} else if (StringUtils.isEmpty(searchText)) {
			for (final PoiMarker poiMarker : markers) {
				visibleMarkers.add(poiMarker);
				poiMarker.marker.setVisible(true);
			}
		} else {
			for (final PoiMarker poiMarker : markers) {
				// Both sides are normalized on each iteration, so the check is a substring match
				// after normalization, and one marker can match several search strings.
				if (textMatcher.normalize(poiMarker.searchableText).contains(textMatcher.normalize(searchText))) {
					visibleMarkers.add(poiMarker);
					poiMarker.marker.setVisible(true);
				} else {
					poiMarker.marker.setVisible(false);
				}
			}
		}
	}

	/**
	 * The value is passed as the vertical anchor in fill and setMarkerSelected: 0.92 of the icon
	 * height for a selected marker, 0.5 (the center) otherwise.
	 */
	private static float getMarkerAlpha(final boolean markerShown) {
		return markerShown ? .92f : .5f;
	}

	@UiThread
	private @NonNull BitmapDescriptor createMarkerIcon(final CampusPOICategory category, final String text, final boolean isSelected) {
		if (isSelected) {
			return iconProvider.createSelectedIcon(category, text);
		} else if (zoomedOut) {
			return iconProvider.createZoomedOutIcon(category);
		} else {
			return iconProvider.createIcon(category);
		}
	}

	/**
	 * Only the selected POI's id survives the clear, with -1 standing for none, so that fill can
	 * mark the rebuilt marker for the same POI as selected again.
	 */
	void showPois(final @NonNull GoogleMap googleMap, final List<CampusPOI> pois) {
		googleMap.clear();
		this.markers.clear();
		
		final PoiMarker selectedMarker = this.selectedMarker;
		final int selectedPoiId = selectedMarker == null ? -1 : selectedMarker.poi.id;
		this.selectedMarker = null;
		
		fill(pois, selectedPoiId, googleMap);
	}

	/**
	 * The outer loop runs over categories, so markers come out grouped by category order, and a
	 * POI whose category_id matches no stored category gets no marker. The work grows as
	 * categories times POIs.
	 */
	private void fill(final List<CampusPOI> pois, final int selectedPoiId, final @NonNull GoogleMap googleMap) {
		this.pois.clear();
		this.pois.addAll(pois);
		
		for (final CampusPOICategory category : this.categories) {
			final int categoryId = category.id;
			
			for (final CampusPOI poi : this.pois) {
				if (poi.category_id != categoryId) {
					continue;
				}
				final boolean selected = poi.id == selectedPoiId;
				
				final MarkerOptions options = new MarkerOptions();
				options.position(new LatLng(poi.latitude, poi.longitude));
				options.anchor(0.5f, getMarkerAlpha(selected));
				options.icon(createMarkerIcon(category, poi.name, selected));
				
				final Marker marker = googleMap.addMarker(options);
				// addMarker may return null; that POI is then left out of markers.
				if (marker == null) {
					continue;
				}

				final PoiMarker poiMarker = new PoiMarker(category, poi, marker);
				this.markers.add(poiMarker);
				// The tag is how onMarkerClick gets from a Marker back to its PoiMarker.
				poiMarker.marker.setTag(poiMarker);
				if (selected) {
					this.selectedMarker = poiMarker;
				}
			}
		}
	}

	void onMarkerClick(final @NonNull Marker marker) {
		// Markers without a PoiMarker tag are ignored. In a details state or in LOADING the state
		// stays as it is, and only the focus moves.
		if (!(marker.getTag() instanceof PoiMarker)) {
			return;
		}
		final PoiMarker poiMarker = (PoiMarker) marker.getTag();
		
		if (poiMarker == null) {
			return;
		}
		if (state == MapState.POIS_BY_CATEGORY) {
			state = MapState.POI_DETAILS_WITH_CATEGORY;
		} else if (state == MapState.POIS_BY_TEXT_SEARCH) {
			state = MapState.POI_DETAILS_WITH_TEXT_SEARCH;
		} else if (state == MapState.CATEGORIES_LIST) {
			state = MapState.POI_DETAILS_ALONE;
		}
		
		focusMarker(poiMarker);
	}

	@UiThread
	private void setMarkerSelected(final @NonNull PoiMarker poiMarker, final boolean selected) {
		final CampusPOICategory category = poiMarker.category;
		final String text = poiMarker.poi.name;
		
		poiMarker.marker.setIcon(createMarkerIcon(category, text, selected));
		// zIndex 1 for the selected marker and 0 for the others draws it on top.
		poiMarker.marker.setZIndex(toInt(selected));
		poiMarker.marker.setAnchor(0.5f, getMarkerAlpha(selected));
	}

	private void fitMapToMarkers() {
		view.mapView.getMapAsync(new MapViewHolder.MapCallback() {
			@Override
			public void onMapReady(final @Nullable View view, final @NonNull GoogleMap googleMap) {
				fitVisibleMarkers(googleMap);
			}
		});
	}
	
	@UiThread
	private void fitVisibleMarkers(final @NonNull GoogleMap googleMap) {
		final LatLngBounds bounds = getVisibleBounds();
		if (bounds == null) {
			return;
		}
		// Padding 0, so the outer markers sit on the map's edges; the camera does not move when
		// nothing is visible.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
	}

	@UiThread
	private void moveToSchool(final @NonNull GoogleMap googleMap) {
		final School school = appController.getAccountManager().getSession().getSchool();
		if (school == null) {
			return;
		}
		// Zoom 15, tilt 0, bearing 0 at the school's coordinates; without a school the camera
		// stays put.
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(school.latitude, school.longitude), 15, 0, 0)));
	}

	private void selectCategory(final @NonNull CampusPOICategory category) {
		state = MapState.POIS_BY_CATEGORY;
		
		showSearchPanel();
		
		// The category must be set before updateVisibleMarkers, since a non-null selectedCategory
		// takes priority over any search text.
		setSelectedCategory(category);
		updateVisibleMarkers();
		view.showPois(visibleMarkers);
		view.setAdapter(view.poiAdapter);
		
		openDrawerIfNeeded();
		fitMapToMarkers();
	}

	/**
	 * Like onMarkerClick, CATEGORIES_LIST is turned into POI_DETAILS_ALONE here. focusMarker
	 * leaves state unchanged, so the check still sees the list state.
	 */
	private void selectPoi(final @NonNull PoiMarker poiMarker) {
		this.focusMarker(poiMarker);
		showSearchBar();
		
		if (state == MapState.POIS_BY_CATEGORY) {
			state = MapState.POI_DETAILS_WITH_CATEGORY;
		} else if (state == MapState.POIS_BY_TEXT_SEARCH) {
			state = MapState.POI_DETAILS_WITH_TEXT_SEARCH;
		} else if (state == MapState.CATEGORIES_LIST) {
			state = MapState.POI_DETAILS_ALONE;
		}
	}

	private void setSelectedCategory(final @Nullable CampusPOICategory category) {
		// Identity check: passing the same object again skips the icon and hint update. Null hides
		// the icon and restores the primary color and the search hint.
		if (selectedCategory == category) {
			return;
		}
		selectedCategory = category;

		final boolean hasCategory = category != null;
		final Bitmap picture = hasCategory ? iconProvider.getCategoryBitmap(category) : null;
		if (picture == null) {
			view.categoryIcon.setVisibility(View.GONE);
		} else {
			ImageSources.setImage(appController.getMainActivity(), view.categoryIcon, new ImageSources.ImageSource(picture));
			view.categoryIcon.setVisibility(View.VISIBLE);
		}
		final int categoryColor = DialogUtils.parseColor(hasCategory ? category.color : null, ThemeColors.getPrimaryColor(appController.getMainActivity()));
		view.categoryIcon.setAllPaintColors(categoryColor);
		view.searchInput.setHintTextColor(DialogUtils.getColor(appController.getMainActivity(), hasCategory ? R.color.dark_gray3 : R.color.light_gray2));
		view.searchInput.setHint(hasCategory ? category.name : appController.getMainActivity().getString(R.string.search));
	}

	/**
	 * deselectMarker(false) leaves the filter panel in place, and showFilterPanel shows it in any
	 * case.
	 */
	private void selectMarker(final @NonNull PoiMarker poiMarker) {
		deselectMarker(false);
		showFilterPanel();
		
		selectedMarker = poiMarker;
		setMarkerSelected(selectedMarker, true);
	}

	@Nullable
	private PoiMarker findMarkerById(final @Nullable Integer poiId) {
		if (poiId == null) {
			return null;
		}
		for (final PoiMarker poiMarker : markers) {
			// The Integer is unboxed and compared as an int.
			if (poiMarker.poi.id == poiId) {
				return poiMarker;
			}
		}
		return null;
	}

	void selectPoiFromSearch(final @Nullable Integer poiId) {
		final PoiMarker poiMarker = findMarkerById(poiId);
		if (poiMarker == null) {
			return;
		}
		// Setting POIS_BY_TEXT_SEARCH before selectPoi makes the result
		// POI_DETAILS_WITH_TEXT_SEARCH, so back returns to the search list.
		updateVisibleMarkers();
		view.showPois(visibleMarkers);
		state = MapState.POIS_BY_TEXT_SEARCH;
		selectPoi(poiMarker);
	}

	/**
	 * The selection is set before the asynchronous camera move. Zoom 15 is below the 18 threshold,
	 * so if onZoomChanged fires, only the other markers change to zoomed-out icons.
	 */
	private void focusMarker(final @NonNull PoiMarker poiMarker) {
		disableSearchInput();
		selectMarker(poiMarker);
		
		final CampusPOI poi = poiMarker.poi;
		final LatLng position = new LatLng(poi.latitude, poi.longitude);
		view.mapView.getMapAsync(new MapViewHolder.MapCallback() {
			@Override
			public void onMapReady(final @Nullable View view, final @NonNull GoogleMap googleMap) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
			}
		});
		selectedMarker = poiMarker;
		
		view.showPoiDetails(poiMarker);
		view.setAdapter(view.poiDetailsAdapter);
	}

	/**
	 * Clears the search text, the category and the selection, then shows either the category grid
	 * or the full POI list, depending on categoryMode.
	 */
	void resetToCategories() {
		view.searchInput.setText("");
		searchText = null;
		hideClearButton();
		setSelectedCategory(null);

		disableSearchInput();
		resetSelection();
		hideClearButton();
		showSearchBar();
		updateVisibleMarkers();
		hideSearchPanel();
		if (this.categoryMode) {
			view.setAdapter(view.categoryAdapter);
			closeDrawerIfNeeded();
			moveToSchoolOnMap();
			state = MapState.CATEGORIES_LIST;
		} else {
			view.showPois(visibleMarkers);
			view.setAdapter(view.poiAdapter);
			openDrawerIfNeeded();
			fitMapToMarkers();
			state = MapState.POIS_BY_TEXT_SEARCH;
		}
	}

	/**
	 * Only the animated path hides the filter panel; it always leaves selectedMarker null.
	 */
	private void deselectMarker(final boolean animated) {
		if (animated) {
			hideFilterPanel();
		}

		if (selectedMarker != null) {
			setMarkerSelected(selectedMarker, false);
			selectedMarker = null;
		}
	}

	@Nullable
	private LatLngBounds getVisibleBounds() {
		if (visibleMarkers.isEmpty()) {
			return null;
		}
		
		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (final PoiMarker poiMarker : visibleMarkers) {
			builder.include(poiMarker.marker.getPosition());
		}
		LatLngBounds bounds = builder.build();
		// Widen the bounds when its corners are less than 2000 apart
		if (GeoMath.distanceBetween(bounds.northeast, bounds.southwest) < 2_000) {
			// For example, a single marker at (45.50, -73.57) gives bounds from (45.49, -73.58) to
			// (45.51, -73.56).
			final LatLngBounds.Builder widenedBuilder = new LatLngBounds.Builder();
			widenedBuilder.include(new LatLng(bounds.southwest.latitude - .01d, bounds.southwest.longitude - .01d));
			widenedBuilder.include(new LatLng(bounds.northeast.latitude + .01d, bounds.northeast.longitude + .01d));
			bounds = widenedBuilder.build();
		}
		return bounds;
	}

	/**
	 * Each details state returns to the list it came from. In any other state only the selection
	 * is cleared.
	 */
	void goBack() {
		resetSelection();
		final MapState state = this.state;
		if (state == MapState.POI_DETAILS_WITH_TEXT_SEARCH) {
			this.state = MapState.POIS_BY_TEXT_SEARCH;
			view.setAdapter(view.poiAdapter);
			openDrawerIfNeeded();
			fitMapToMarkers();
		} else if (state == MapState.POI_DETAILS_WITH_CATEGORY) {
			this.state = MapState.POIS_BY_CATEGORY;
			view.setAdapter(view.poiAdapter);
			openDrawerIfNeeded();
			fitMapToMarkers();
		} else if (state == MapState.POI_DETAILS_ALONE) {
			if (categoryMode) {
				hideSearchPanel();
				this.state = MapState.CATEGORIES_LIST;
				view.setAdapter(view.categoryAdapter);
				closeDrawerIfNeeded();
				moveToSchoolOnMap();
			} else {
				this.state = MapState.POIS_BY_TEXT_SEARCH;
				view.setAdapter(view.poiAdapter);
				openDrawerIfNeeded();
				fitMapToMarkers();
			}
		}
	}

	private void moveToSchoolOnMap() {
		view.mapView.getMapAsync(new MapViewHolder.MapCallback() {
			@Override
			public void onMapReady(final @Nullable View view, final @NonNull GoogleMap googleMap) {
				moveToSchool(googleMap);
			}
		});
	}
	
	private void showClearButton() {
		// The visibility check keeps a second call from restarting the animation.
		if (view.clearButton.getVisibility() != View.VISIBLE) {
			DialogUtils.setVisibilityAnimated(view.clearButton, View.VISIBLE);
		}
	}

	private void showFilterPanel() {
		DialogUtils.setVisibilityAnimated(view.filterPanel, View.VISIBLE);
	}

	private void showSearchPanel() {
		DialogUtils.setVisibilityAnimated(view.searchPanel, View.VISIBLE);
	}

	private void hideClearButton() {
		if (view.clearButton.getVisibility() == View.VISIBLE) {
			DialogUtils.setVisibilityAnimated(view.clearButton, View.GONE);
		}
	}

	private void hideFilterPanel() {
		DialogUtils.setVisibilityAnimated(view.filterPanel, View.GONE);
	}

	private void hideSearchPanel() {
		DialogUtils.setVisibilityAnimated(view.searchPanel, View.GONE);
	}

	/**
	 * Unlike selectPoiFromSearch, this keeps the current state and does not recompute
	 * visibleMarkers.
	 */
	void showPoi(final @Nullable Integer poiId) {
		final PoiMarker poiMarker = findMarkerById(poiId);
		if (poiMarker == null) {
			return;
		}
		selectPoi(poiMarker);
	}
	
	void showCategories(final @NonNull List<CampusPOICategory> categories) {
		this.categories.clear();
		this.categories.addAll(categories);
		
		// Categories are always stored, because fill needs them, but the grid is built only in
		// categoryMode.
		if (!this.categoryMode) {
			return;
		}

		view.categoryAdapter.clear();
		final List<AbstractUIBGridMenuOption.Params> gridItems = new ArrayList<>();
		
		for (final CampusPOICategory category : this.categories) {
			gridItems.add(new UIBGridMenuOption.Params(appController.getMainActivity()) //
					.setImageBackgroundColor(DialogUtils.parseColor(category.color, ThemeColors.getPrimaryColor(appController.getMainActivity()))) //
					.setImageUrl(appController.getPermissionController().resolveImageUrl(category.img_url)) //
					.setText(category.name).setOnClickListener(new ClickAction(AnalyticsAction.LOCATIONS_CATEGORY_CLICK) {
						@Override
						public void onClickImpl(final View v, final @NonNull ClickCallback clickCallback) {
							// Clicking a grid item selects its category and then completes the
							// click callback.
							selectCategory(category);
							clickCallback.complete();
						}
					}));
		}
		final UIBGridMenu.AbstractGridMenuParams<UIBGridMenu> params = new UIBGridMenu.GridMenuParams(appController.getMainActivity());
		params.setMenuContent(gridItems);
		// Minimum width of each grid item in DIP; createRowParamsList splits the items into rows
		// from it.
		params.setMinItemWidthDIP(117); 
		final List<UIBGridMenuRow.Params> rows = UIBGridMenu.createRowParamsList(appController.getMainActivity(), params);
		view.categoryAdapter.addAll(rows);
		view.categoryAdapter.notifyDataSetChanged();
	}

	void clearSearch() {
		view.searchInput.setText("");
		searchText = "";
		// search("") filters and refits only in POIS_BY_TEXT_SEARCH, so updateVisibleMarkers runs
		// again afterwards to cover the other states.
		search("");
		hideClearButton();
		updateVisibleMarkers();
		refreshResults();
	}

	@UiThread
	private void refreshResults() {
		if (MapState.isAny(state, MapState.CATEGORIES_LIST, MapState.POI_DETAILS_WITH_TEXT_SEARCH, MapState.POI_DETAILS_WITH_CATEGORY, MapState.POI_DETAILS_ALONE)) {
			showSearchPanel();
			if (state != MapState.POI_DETAILS_WITH_CATEGORY) {
				hideCategoryList();
				enableSearchInput();
			}
			openDrawerIfNeeded();
			if (MapState.isAny(state, MapState.CATEGORIES_LIST, MapState.POI_DETAILS_ALONE)) {
				// Only these two states recompute the visible set; the other details states keep
				// the list they came from.
				updateVisibleMarkers();
			}
			view.showPois(visibleMarkers);
			view.setAdapter(view.poiAdapter);
			resetSelection();
			state = state == MapState.POI_DETAILS_WITH_CATEGORY ? MapState.POIS_BY_CATEGORY : MapState.POIS_BY_TEXT_SEARCH;
		} else if (state == MapState.POIS_BY_TEXT_SEARCH) {
			// Without categoryMode the stored search text is reset to "", but the input field's
			// text is left as it is.
			if (!this.categoryMode) {
				searchText = "";
				showSearchPanel();
			}
			hideCategoryList();
			enableSearchInput();
			openDrawerIfNeeded();
		} else {
			if (state == MapState.POIS_BY_CATEGORY) {
				openDrawerIfNeeded();
			} 
		}
		fitMapToMarkers();
	}

	private void hideCategoryList() {
		DialogUtils.setVisibilityAnimated(view.categoryList, View.GONE);
	}

	/**
	 * Like goBack, but it leaves the drawer and the camera alone, except that in a list state it
	 * only refits the camera.
	 */
	void goBackOneLevel() {
		resetSelection();
		if (state == MapState.POI_DETAILS_WITH_TEXT_SEARCH) {
			state = MapState.POIS_BY_TEXT_SEARCH;
			view.setAdapter(view.poiAdapter);
		} else if (state == MapState.POI_DETAILS_WITH_CATEGORY) {
			state = MapState.POIS_BY_CATEGORY;
			view.setAdapter(view.poiAdapter);
		} else if (state == MapState.POI_DETAILS_ALONE) {
			if (this.categoryMode) {
				hideSearchPanel();
				state = MapState.CATEGORIES_LIST;
				view.setAdapter(view.categoryAdapter);
			} else {
				state = MapState.POIS_BY_TEXT_SEARCH;
				view.setAdapter(view.poiAdapter);
			}
		} else if (MapState.isAny(state, MapState.POIS_BY_CATEGORY, MapState.POIS_BY_TEXT_SEARCH)) {
			fitMapToMarkers();
		}
	}

	private void closeDrawerIfNeeded() {
		if (drawerLocked) {
			view.drawer.setDrawerOpen(false);
		}
	}

	private void openDrawerIfNeeded() {
		if (!drawerLocked) {
			view.drawer.setDrawerOpen(true);
		}
	}

	/**
	 * Defers refreshResults until the map is available.
	 */
	void refreshOnMapReady() {
		this.view.mapView.getMapAsync(new MapViewHolder.MapCallback() {
			@Override
			public void onMapReady(final @Nullable View view, final @NonNull GoogleMap googleMap) {
				refreshResults();
			}
		});
	}

	private void disableSearchInput() {
		// Hides the keyboard before disabling the field; enableSearchInput shows it again after
		// enabling.
		DialogUtils.hideKeyboard(appController.getMainActivity(), view.searchInput);
		view.searchInput.setEnabled(false);
		AccessibilityUtils.setImportantForAccessibility(view.searchInput, AccessibilityUtils.AccessibilityMode.NO);
	}

	private void enableSearchInput() {
		view.searchInput.setEnabled(true);
		AccessibilityUtils.setImportantForAccessibility(view.searchInput, AccessibilityUtils.AccessibilityMode.YES);
		DialogUtils.showKeyboard(appController.getMainActivity(), view.searchInput);
	}

	private void resetSelection() {
		deselectMarker(true);
	}

	private static int toInt(final boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * In categoryMode, a text search with no text or no results goes back to the category grid
	 * when the screen resumes.
	 */
	void onResume() {
		drawerLocked = false;
		if (state == MapState.POIS_BY_TEXT_SEARCH) {
			if (this.categoryMode && (StringUtils.isEmpty(searchText) || visibleMarkers.isEmpty())) {
				resetToCategories();
			} else {
				showSearchBar();
				disableSearchInput();
			}
		}
	}

	void onPause() {
		drawerLocked = true;
	}

	/**
	 * Returns true when the press is handled. With categoryMode and a locked drawer it only closes
	 * the drawer. With an unlocked drawer, a list state resets to the start, a details state goes
	 * back, and any other state returns false. Without categoryMode and with a locked drawer, a
	 * list state with search text is reset; otherwise the drawer is closed.
	 */
	public boolean handleBackPressed() {
		if ((!this.categoryMode || !drawerLocked)) {
			if (MapState.isAny(state, MapState.POIS_BY_CATEGORY, MapState.POIS_BY_TEXT_SEARCH)) {
				if (categoryMode || searchText != null) {
					resetToCategories();
					return true;
				}
			}
			if (!drawerLocked) {
				if (MapState.isAny(state, MapState.POI_DETAILS_WITH_TEXT_SEARCH, MapState.POI_DETAILS_WITH_CATEGORY, MapState.POI_DETAILS_ALONE)) {
					goBack();
					return true;
				}
				return false;
			}
		}
		view.drawer.setDrawerOpen(false);
		return true;
	}

	void onDataLoaded(final @Nullable Pair<List<CampusPOICategory>, List<CampusPOI>> data) {
		// With null data it falls back to copies of the stored lists; only the categories are used
		// here, to load their icons.
		final Pair<List<CampusPOICategory>, List<CampusPOI>> results = data == null ? new Pair<>(new ArrayList<>(this.categories), new ArrayList<>(this.pois)) : data;
		this.iconProvider.loadCategoryIcons(results.getFirst());
	}

	void onLoadComplete() {
		// Runs on the UI thread. The state is reset on every call, but dataLoaded limits the
		// adapter and marker setup to the first call.
		appController.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setWaitViewVisible(false);
				state = categoryMode ? MapState.CATEGORIES_LIST : MapState.POIS_BY_TEXT_SEARCH;
				if (!dataLoaded) {
					dataLoaded = true;
					if (state == MapState.CATEGORIES_LIST) {
						view.setAdapter(view.categoryAdapter);
					} else {
						updateVisibleMarkers();
						view.showPois(visibleMarkers);
						view.setAdapter(view.poiAdapter);
						openDrawerIfNeeded();
						fitMapToMarkers();
					}
					view.finishLoading();
				}
			}
		});
	}

	void showWaitView() {
		view.setWaitViewVisible(true);
		// Also shows the drawer's top separator line; onLoadComplete hides only the wait view.
		view.drawer.setTopSeparatorLineVisible(true);
	}
}
