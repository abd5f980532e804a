/*
 * Shows an address in the shared contact row layout. It hands AbstractUIBContactRow both the shown
 * text and the map uri that UIBLocation.mapUri builds from that text and the optional coordinates.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

/**
 * An address, shown on a map when tapped (at its coordinates when known).
 */
public class UIBLocationString extends AbstractUIBContactRow<UIBLocationString.Params> {

	public UIBLocationString(@NonNull Context context) {
		super(context, R.string.uib_label_address);
	}

	@Override
	protected void bind(@NonNull Params params) {
		// Trimmed before use, so surrounding spaces reach neither the label nor the encoded map
		// query. An address of only spaces, with no coordinates, gives no uri.
		String location = params.locationString == null ? null : params.locationString.trim();
		showValue(location, UIBLocation.mapUri(location, params.latitude, params.longitude));
	}

	public static class Params extends AbstractUIBParams<UIBLocationString, Params> {

		@Nullable
		String locationString;
		@Nullable
		Double latitude;
		@Nullable
		Double longitude;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setLocationString(@Nullable String locationString) {
			this.locationString = locationString;
			return this;
		}

		/**
		 * Both coordinates are needed for a geo point; with either one null, mapUri falls back to
		 * a text search.
		 */
		public Params setLatLng(@Nullable Double latitude, @Nullable Double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
			return this;
		}
	}
}
