/*
 * Holds one GoogleMap, created with the view, and hands it out through getMapAsync. getMapAsync
 * posts the callback to the main looper, so it always runs on the UI thread after the work already
 * queued there. Each call posts separately, and every caller gets the same map instance.
 */
package com.jalladex.androidutils.view.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;

/**
 * The view that holds a map and hands it out once ready. The map itself comes from the maps
 * service (a stand-in here: see stubs/com/google), so nothing is drawn inside this view.
 */
public class MapViewHolder extends FrameLayout {

	/** Told on the UI thread that the map is ready. */
	public interface MapCallback {
		void onMapReady(@Nullable View view, @NonNull GoogleMap googleMap);
	}

	private final GoogleMap map = new GoogleMap();
	/**
	 * Bound to the main looper, so callbacks run on the UI thread even when getMapAsync is called
	 * from another thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MapViewHolder(@NonNull Context context) {
		this(context, null);
	}

	public MapViewHolder(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hands the map to the callback on the UI thread (after the current UI work).
	 */
	public void getMapAsync(@NonNull final MapCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(MapViewHolder.this, map);
			}
		});
	}
}
