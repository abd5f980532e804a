/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor (maps are an outside service): a marker's
 * picture.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final Bitmap bitmap;

	BitmapDescriptor(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
