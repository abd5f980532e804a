/*
 * Keeps the Info's Intent for the page's life and exposes it through getIntent. The context is the
 * controller's activity, taken once in the constructor; getString and getLayoutInflater go through
 * it, and progressController goes through the page's wait view. Subclasses build their views in
 * onInitView, which initComponents calls and cannot be overridden around, since initComponents is
 * final.
 */
package com.jalladex.view.page.enrollment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;

/**
 * A sub page started the way an activity is: its data comes as the extras of an Intent (Info),
 * and its code uses the activity's calls (context, getString, a progress view),
 * which this class maps onto the page.
 */
abstract class IntentSubPage extends SubPage {

	/** The Intent a sub page is started with. */
	static final class Info {

		@NonNull
		final Intent intent;

		Info(@NonNull Intent intent) {
			this.intent = intent;
		}
	}

	/** Shows the page's wait view while visible. */
	final class ProgressView {

		void setVisible(boolean visible) {
			setWaitViewVisible(visible);
		}
	}

	@NonNull
	protected final Context context;
	@NonNull
	protected final ProgressView progressController = new ProgressView();
	@NonNull
	private final Info info;

	IntentSubPage(@NonNull MainView mainView, @NonNull Info info) {
		super(mainView);
		this.info = info;
		this.context = controller.getActivity();
	}

	@NonNull
	protected Intent getIntent() {
		return info.intent;
	}

	@NonNull
	protected String getString(@StringRes int resId) {
		return context.getString(resId);
	}

	@NonNull
	protected LayoutInflater getLayoutInflater() {
		return DialogUtils.getLayoutInflater(context);
	}

	/**
	 * This page when it is of the given type, else null.
	 */
	@Nullable
	protected <P extends BasePage> P getPage(@NonNull Class<P> type) {
		// Checks only this page's own type; no other page is looked up.
		return type.isInstance(this) ? type.cast(this) : null;
	}

	/**
	 * Sets the title (when given) and what the back button does.
	 */
	protected void setHeader(@Nullable String title, @NonNull ClickAction backAction) {
		// A null title leaves the title already shown, and a layout without the back button simply
		// gets no back action.
		if (title != null) {
			setTitleComponentText(title);
		}
		final View backButton = findViewById(R.id.header_back_button);
		if (backButton != null) {
			backButton.setOnClickListener(backAction);
		}
	}

	@Override
	protected final void initComponents(View view) {
		onInitView(view);
	}

	protected void onInitView(View view) {
	}
}
