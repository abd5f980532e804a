/*
 * Gives each long click a fresh ClickCallback with no gate and returns the subclass's consumed
 * flag to the view. The action is reported only once the subclass completes the callback.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

/**
 * A long click listener that reports its analytics action when the callback is completed.
 */
public abstract class LongClickAction implements View.OnLongClickListener {

	@NonNull
	private final AnalyticsAppAction action;

	public LongClickAction(@NonNull AnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final boolean onLongClick(View v) {
		return onLongClickImpl(v, new ClickCallback(v, action, null));
	}

	/**
	 * @return whether the long click was consumed
	 */
	public abstract boolean onLongClickImpl(View v, @NonNull ClickCallback callback);
}
