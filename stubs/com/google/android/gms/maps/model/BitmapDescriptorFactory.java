/*
 * Stand-in for the Google Maps SDK's BitmapDescriptorFactory (maps are an outside service).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(final Bitmap bitmap) {
		// Needs no maps initialization here, unlike the SDK.
		return new BitmapDescriptor(bitmap);
	}
}
