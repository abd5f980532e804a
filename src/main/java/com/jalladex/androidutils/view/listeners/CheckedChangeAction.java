/*
 * Hands every checked-state change to the subclass with a fresh ClickCallback that has no gate and
 * no completion runnable, so no change is ever refused. The analytics action is reported only when
 * the subclass completes that callback.
 */
package com.jalladex.androidutils.view.listeners;

import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

/**
 * A checked-state listener that reports its analytics action when the callback is completed.
 * Every change reaches the handler (a switch is never left out of step with its handler).
 */
public abstract class CheckedChangeAction implements CompoundButton.OnCheckedChangeListener {

	@NonNull
	private final AnalyticsAppAction action;

	public CheckedChangeAction(@NonNull AnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		onCheckedChangedImpl(buttonView, isChecked, new ClickCallback(buttonView, action, null));
	}

	protected abstract void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull ClickCallback callback);
}
