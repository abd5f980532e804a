/*
 * Gives the generic floating action menu overlay its open icon, accessibility labels and analytics
 * actions, while the base class does the rest of the work. Every hook returns a fixed resource or
 * action: the add icon and "add" label for opening, and the "close" label for closing. Separate
 * actions are logged for the open button, the close button and a click outside the menu.
 */
package com.jalladex.view.uicomponents;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.fabmenuoverlay.AbstractFABMenuOverlay;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.utils.analytics.core.model.base.AnalyticsAppAction;

public class REFABMenuOverlay extends AbstractFABMenuOverlay {
	
	
	public REFABMenuOverlay(Context context) {
		super(context);
	}
	
	public REFABMenuOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public REFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * The four-argument View constructor exists only from API 21.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public REFABMenuOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected int getOpenButtonDrawableResId() {
		return R.drawable.ic_add_simple;
	}
	
	@Override
	protected int getContentDescriptionOpenTextResId() {
		return R.string.add;
	}
	
	@Override
	protected int getContentDescriptionCloseTextResId() {
		return R.string.close;
	}
	
	@Override
	protected AnalyticsAppAction getAnalyticsAppActionOpenButton() {
		return AnalyticsAction.ADD_BUTTON;
	}
	
	@Override
	protected AnalyticsAppAction getAnalyticsAppActionCloseButton() {
		return AnalyticsAction.BACK_CLOSE_BUTTON;
	}
	
	@Override
	protected AnalyticsAppAction getAnalyticsAppActionCloseClickOutside() {
		return AnalyticsAction.CLICK_OUTSIDE_TO_CLOSE;
	}
	
}
