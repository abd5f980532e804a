package com.jalladex.view;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.oohlala.uclasol.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one progress bar for any number of concurrent tasks, each identified by an int key. The
 * bar shows the mean of their values and is hidden when no key remains.
 */
public class ProgressController {

	private View progressContainer;
	private ProgressBar progressBar;
	
	private final Activity activity;
	
	//map of current progress values
	private final Map<Integer, Integer> progressByKey = Collections.synchronizedMap(new HashMap<>());
	
	/**
	 * findViews must be called after the activity layout is set. Until then, updates change the
	 * map but not the screen.
	 */
	public ProgressController(Activity activity) {
		this.activity = activity;
	}
	
	private void updateProgress(final int keyCount, final int totalProgress) {
		
		// A no-op while the views have not been found.
		if (progressContainer == null || progressBar == null) {
			return;
		}
		
		// A zero key count hides the bar, which also avoids dividing by zero below.
		if (keyCount == 0) {
			if (progressContainer.getVisibility() != View.GONE) {
				progressContainer.setVisibility(View.GONE);
			}
			
		} else {
			if (progressContainer.getVisibility() != View.VISIBLE) {
				progressContainer.setVisibility(View.VISIBLE);
			}
			
			// Integer mean of all values. For example, keys holding 40 and 80 give 120 / 2 = 60.
			progressBar.setProgress(totalProgress / keyCount);
		}
	}
	
	/**
	 * Compute the key count and the total progress value across all keys and update the progress bar visual
	 */
	private void refreshProgress() {
		final int keyCount;
		final int totalProgress;
		
		// Iterating the values of a synchronized map requires holding its lock, so the count and
		// sum are taken as one consistent snapshot.
		synchronized (progressByKey) {
			keyCount = progressByKey.size();
			
			int computedProgress = 0;
			for (Integer val : progressByKey.values()) {
				computedProgress += val;
			}
			totalProgress = computedProgress;
		}
		
		// The snapshot is computed on the caller's thread, and only the view update is posted to
		// the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateProgress(keyCount, totalProgress);
			}
		});
	}

	/**
	 * Removing an absent key still refreshes the bar with the unchanged values.
	 */
	public void removeProgress(int key) {
		progressByKey.remove(key);
		refreshProgress();
	}

	/**
	 * Putting an existing key replaces its value, so each key counts only once in the mean.
	 */
	public void putProgress(int key, int progress) {
		progressByKey.put(key, progress);
		refreshProgress();
	}
	
	/**
	 * @return indicates if we have some progress for at least one key
	 */
	public boolean hasProgress() {
		return !progressByKey.isEmpty();
	}
	
	void findViews() {
		progressContainer = activity.findViewById(R.id.main_progressbar_container);
		progressBar = (ProgressBar) activity.findViewById(R.id.main_progressbar);
	}
}
