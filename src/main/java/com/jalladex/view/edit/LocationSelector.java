/*
 * Drives three buttons over one nullable location. The select button shows when no name is set;
 * the location button, which carries the name, and the clear button show when one is. Both the
 * select and location buttons open a text dialog. A changed, trimmed answer replaces the name and
 * drops the coordinates, the clear button resets all three values, and release stops later dialog
 * answers from applying.
 */
package com.jalladex.view.edit;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;

/**
 * The optional location of an edited event or class time. Maps are an outside service, so the
 * location is typed as text (coordinates given with it are kept until the text changes) or
 * cleared; nothing is picked on a map.
 */
public class LocationSelector {
	
	private final Activity activity;
	private final Button selectButton;
	private final Button locationButton;
	private final Button unselectButton;
	@Nullable
	private String locationName;
	@Nullable
	private Double latitude;
	@Nullable
	private Double longitude;
	private boolean released = false;
	
	public LocationSelector(MainView mainView, BasePage page, View root, int containerId, @Nullable String locationName, @Nullable Double latitude, @Nullable Double longitude) {
		this.activity = mainView.getAppController().getActivity();
		View container = root.findViewById(containerId);
		selectButton = container.findViewById(R.id.component_selected_map_location_select_button);
		locationButton = container.findViewById(R.id.component_selected_map_location_select_button2);
		unselectButton = container.findViewById(R.id.component_selected_map_location_unselect_button);
		selectButton.setOnClickListener(v -> editLocation());
		locationButton.setOnClickListener(v -> editLocation());
		unselectButton.setOnClickListener(v -> setLocation(null, null, null));
		setLocation(locationName, latitude, longitude);
	}
	
	private void editLocation() {
		DialogUtils.show(new DialogUtils.AlertDialogBuilder(activity)
				.setTitle(R.string.location)
				.setInputText(locationName)
				.setNegativeButtonText(R.string.cancel)
				.setInputCallback(text -> {
					// A null answer, a released selector, or text equal to the current name after
					// trimming changes nothing, so the coordinates survive an unedited confirm. An
					// answer of only spaces trims to empty and clears the location.
					if (text != null && !released && !text.trim().equals(locationName)) {
						setLocation(text.trim(), null, null);
					}
				}));
	}
	
	public void setLocation(@Nullable String locationName, @Nullable Double latitude, @Nullable Double longitude) {
		// An empty name counts as no location; the coordinates are still stored as given.
		this.locationName = StringUtils.isNullOrEmpty(locationName) ? null : locationName;
		this.latitude = latitude;
		this.longitude = longitude;
		boolean set = this.locationName != null;
		selectButton.setVisibility(set ? View.GONE : View.VISIBLE);
		locationButton.setVisibility(set ? View.VISIBLE : View.GONE);
		locationButton.setText(this.locationName);
		unselectButton.setVisibility(set ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Only enables or disables the buttons; their visibility still follows the location.
	 */
	public void setEditable(boolean editable) {
		selectButton.setEnabled(editable);
		locationButton.setEnabled(editable);
		unselectButton.setEnabled(editable);
	}
	
	@Nullable
	public String getLocationName() {
		return locationName;
	}
	
	@Nullable
	public Double getLatitude() {
		return latitude;
	}
	
	@Nullable
	public Double getLongitude() {
		return longitude;
	}
	
	/** Called when the page dies: a dialog answer that comes later is dropped. */
	public void release() {
		released = true;
	}
}
