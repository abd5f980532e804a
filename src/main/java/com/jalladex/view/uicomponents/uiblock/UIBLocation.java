/*
 * Displays a place's name and coordinates and turns the whole block into a link to a map. Content
 * arrives through setLocationInfo rather than bind, which is empty. kill sets a flag that turns
 * every later setLocationInfo call into a no-op. mapUri builds the geo uri here and is shared with
 * UIBLocationString.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.oohlala.uclasol.R;

import java.util.Locale;

/**
 * The map area of a place: shows where it is and opens the map app at its coordinates when
 * tapped. Hidden while the place has no coordinates. Pages call kill when they close.
 */
public class UIBLocation extends AbstractUIBlock<UIBLocation.Params> {

	@NonNull
	private final TextView locationTextView;
	@NonNull
	private final TextView coordinatesTextView;

	/**
	 * Set once by kill and never cleared.
	 */
	private boolean killed = false;

	public UIBLocation(@NonNull Context context) {
		super(context);
		locationTextView = findView(R.id.uib_location_text);
		coordinatesTextView = findView(R.id.uib_location_coordinates);
		// Hidden until setLocationInfo finds usable coordinates.
		setVisible(false);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_location;
	}

	@Override
	protected void bind(@NonNull Params params) {
	}

	/**
	 * @param locationString the place's name or address, may be null
	 */
	public void setLocationInfo(@NonNull AppController controller, @Nullable String locationString, @Nullable Double latitude, @Nullable Double longitude) {
		if (killed) {
			return;
		}
		// Coordinates of exactly 0,0 count as unknown, so such a place stays hidden even with a
		// name. Once coordinates are known mapUri always returns a geo uri, so uri is null exactly
		// when coordinates are missing.
		final String uri = latitude == null || longitude == null || (latitude == 0 && longitude == 0) ? null : mapUri(locationString, latitude, longitude);
		setVisible(uri != null);
		setTextOrHide(locationTextView, locationString);
		// Locale.US keeps a dot as the decimal separator whatever the device language; e.g. 43.5
		// and -79.2 show as "43.50000, -79.20000".
		coordinatesTextView.setText(uri == null ? null : String.format(Locale.US, "%.5f, %.5f", latitude, longitude));
		// Clearing the listener when there is no uri stops the tap action of a previously shown
		// place from firing.
		setOnClickListener(uri == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIBLinks.view(context, uri);
			}
		});
	}

	/**
	 * Releases the block's click action; later location updates are ignored. Accepts null for a
	 * page closed before its blocks were created.
	 */
	public static void kill(@Nullable UIBLocation locationBlock) {
		if (locationBlock == null) {
			return;
		}
		locationBlock.killed = true;
		locationBlock.setOnClickListener(null);
	}

	/**
	 * @return a geo uri at the coordinates when both are known, else a map search for the text;
	 * null when there is neither
	 */
	@Nullable
	static String mapUri(@Nullable String label, @Nullable Double latitude, @Nullable Double longitude) {
		if (latitude != null && longitude != null) {
			// Locale.US again, because a comma decimal separator would break the coordinate pair;
			// e.g. label "Main Hall" at 43.5, -79.2 gives
			// "geo:43.500000,-79.200000?q=43.500000,-79.200000(Main%20Hall)".
			String coordinates = String.format(Locale.US, "%f,%f", latitude, longitude);
			return "geo:" + coordinates + "?q=" + coordinates + (label == null || label.isEmpty() ? "" : "(" + Uri.encode(label) + ")");
		}
		if (label == null || label.isEmpty()) {
			return null;
		}
		// Without coordinates the text becomes a map search centred on 0,0.
		return "geo:0,0?q=" + Uri.encode(label);
	}

	public static class Params extends AbstractUIBParams<UIBLocation, Params> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
