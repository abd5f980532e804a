/*
 * Turns a POI category into marker bitmaps, all drawn by drawIcon: 24dp for normal markers, 12dp
 * when zoomed out, and 36dp with an optional label when selected. loadCategoryIcons draws the 24dp
 * bitmaps in advance, keyed by category id, so getCategoryBitmap can return them without drawing
 * again.
 */
package com.jalladex.view.campusmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.jalladex.studentlifemobileapi.resource.CampusPOICategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the marker icons: a dot in the category colour, smaller when zoomed out, larger and with
 * the POI name under it when selected.
 */
class MarkerIconProvider {

	@NonNull
	private final Context context;
	@NonNull
	private final Map<Integer, Bitmap> categoryBitmaps = new HashMap<>();

	MarkerIconProvider(@NonNull AppController appController, @NonNull CampusMapView view) {
		this.context = appController.getMainActivity();
	}

	void loadCategoryIcons(@NonNull List<CampusPOICategory> categories) {
		for (CampusPOICategory category : categories) {
			categoryBitmaps.put(category.id, drawIcon(category, 24, null));
		}
	}

	@Nullable
	Bitmap getCategoryBitmap(@NonNull CampusPOICategory category) {
		return categoryBitmaps.get(category.id);
	}

	@NonNull
	BitmapDescriptor createIcon(@NonNull CampusPOICategory category) {
		return BitmapDescriptorFactory.fromBitmap(drawIcon(category, 24, null));
	}

	@NonNull
	BitmapDescriptor createZoomedOutIcon(@NonNull CampusPOICategory category) {
		return BitmapDescriptorFactory.fromBitmap(drawIcon(category, 12, null));
	}

	@NonNull
	BitmapDescriptor createSelectedIcon(@NonNull CampusPOICategory category, @Nullable String text) {
		return BitmapDescriptorFactory.fromBitmap(drawIcon(category, 36, text));
	}

	/**
	 * A circle of sizeDp in the category colour (the theme colour when it has none), with a white
	 * border, and the text centred below it when given.
	 */
	@NonNull
	private Bitmap drawIcon(@NonNull CampusPOICategory category, int sizeDp, @Nullable String text) {
		// Sizes are converted from dp to pixels first, so icons keep the same physical size on any
		// screen density.
		final float size = DialogUtils.dpToPx(context, sizeDp);
		final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(DialogUtils.dpToPx(context, 12));
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		final boolean hasText = text != null && !text.isEmpty();
		// At one pixel per dp, size 36 with text 50 wide gives width max(36, 54) = 54 and height
		// 36 + 12 × 1.4 = 52.8, which rounds up to a 54 × 53 bitmap.
		final float width = Math.max(size, hasText ? textPaint.measureText(text) + 4 : 0);
		final float height = size + (hasText ? textPaint.getTextSize() * 1.4f : 0);
		final Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width), (int) Math.ceil(height), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// The white circle fills the full size and the coloured circle is drawn 2dp smaller on
		// top, which leaves a 2dp white ring.
		canvas.drawCircle(width / 2, size / 2, size / 2, paint);
		paint.setColor(DialogUtils.parseColor(category.color, ThemeColors.getPrimaryColor(context)));
		canvas.drawCircle(width / 2, size / 2, size / 2 - DialogUtils.dpToPx(context, 2), paint);
		if (hasText) {
			// The baseline sits one descent above the bottom edge, so letters that drop below the
			// baseline still fit inside the bitmap.
			canvas.drawText(text, width / 2, height - textPaint.descent(), textPaint);
		}
		return bitmap;
	}
}
