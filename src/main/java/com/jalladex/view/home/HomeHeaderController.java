/*
 * Binds the home list's header row and the page's top bar. The owner builds it with the page root
 * and the header row. It then calls setHeaderState whenever the school data or search state
 * changes, setHeaderButtonsVisible to show or hide the QR and security buttons, and
 * setScrollOffset from its scroll handling. The row's QR and security buttons only forward taps to
 * the page's own header buttons. The same theme colour paints both the row and the top bar, so the
 * bar matches the row as it fades in.
 */
package com.jalladex.view.home;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.utils.StringUtils;

/**
 * The home page header: the list's first row (school logo or name, search box, QR and security
 * buttons) and the page's top bar, whose background fades in as that row scrolls away.
 */
class HomeHeaderController {

	/**
	 * What the header shows: school name, logo URL (the name shows when there is none), theme
	 * colour, the search box action and whether search is open (the box is hidden then).
	 */
	static final class HeaderState {
		final String schoolName;
		@Nullable
		final String logoUrl;
		@ColorInt
		final int backgroundColor;
		@NonNull
		final View.OnClickListener searchClickListener;
		final boolean searchActive;

		HeaderState(String schoolName, @Nullable String logoUrl, @ColorInt int backgroundColor, @NonNull View.OnClickListener searchClickListener, boolean searchActive) {
			this.schoolName = schoolName;
			this.logoUrl = logoUrl;
			this.backgroundColor = backgroundColor;
			this.searchClickListener = searchClickListener;
			this.searchActive = searchActive;
		}
	}

	@NonNull
	private final AppController controller;
	@NonNull
	private final View headerView;
	@NonNull
	private final View topBarBackground;
	@NonNull
	private final TextView titleTextView;
	@NonNull
	private final WebImageView titleImageView;
	@NonNull
	private final View searchBoxButton;
	@NonNull
	private final View qrButton;
	@NonNull
	private final View securityButton;

	/**
	 * rootView is searched for the top bar and, at tap time, for the page buttons; headerView is
	 * searched for the row's own views. Every ID here must exist in these layouts, since the
	 * NonNull fields are used without checks.
	 */
	HomeHeaderController(@NonNull AppController controller, @NonNull View rootView, @NonNull View headerView) {
		this.controller = controller;
		this.headerView = headerView;
		topBarBackground = rootView.findViewById(R.id.page_home_top_bar_background);
		titleTextView = headerView.findViewById(R.id.component_home_page_header_title_textview);
		titleImageView = headerView.findViewById(R.id.component_home_page_header_title_imageview);
		searchBoxButton = headerView.findViewById(R.id.component_home_page_header_search_box_button);
		qrButton = headerView.findViewById(R.id.component_home_page_header_qr_button);
		securityButton = headerView.findViewById(R.id.component_home_page_header_security_button);
		qrButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up on each tap rather than once, and skipped when absent, so the row's
				// button does nothing on a page without that button.
				View pageButton = rootView.findViewById(R.id.header_qr_button);
				if (pageButton != null) {
					pageButton.performClick();
				}
			}
		});
		securityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View pageButton = rootView.findViewById(R.id.header_security_button);
				if (pageButton != null) {
					pageButton.performClick();
				}
			}
		});
		// Null gives alpha 1, so the top bar starts fully opaque until the first real offset
		// arrives.
		setScrollOffset(null);
	}

	void setHeaderState(@NonNull HeaderState state) {
		headerView.setBackgroundColor(state.backgroundColor);
		topBarBackground.setBackgroundColor(state.backgroundColor);
		// Null and empty URLs both count as no logo, and the name is shown instead.
		boolean hasLogo = !StringUtils.isNullOrEmpty(state.logoUrl);
		titleImageView.setVisibility(hasLogo ? View.VISIBLE : View.GONE);
		if (hasLogo) {
			// The stored URL goes through the permission controller before loading; with no logo
			// the image view is only hidden, not cleared.
			titleImageView.setBitmapUrl(controller.getPermissionController().resolveImageUrl(state.logoUrl));
		}
		titleTextView.setVisibility(hasLogo ? View.GONE : View.VISIBLE);
		// The name is set even while hidden, so it is already current if a later state drops the
		// logo.
		titleTextView.setText(state.schoolName);
		searchBoxButton.setOnClickListener(state.searchClickListener);
		// INVISIBLE rather than GONE keeps the box's space, so the row's height, and with it the
		// fade ratio in setScrollOffset, does not change while search is open.
		searchBoxButton.setVisibility(state.searchActive ? View.INVISIBLE : View.VISIBLE);
	}

	void setHeaderButtonsVisible(boolean qrVisible, boolean securityVisible) {
		// GONE here, unlike the search box, removes the button's space from the row.
		qrButton.setVisibility(qrVisible ? View.VISIBLE : View.GONE);
		securityButton.setVisibility(securityVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * offset: how far the header row has scrolled up, or null once it is off screen. The top bar
	 * background goes from transparent (offset 0) to opaque (row scrolled away).
	 */
	void setScrollOffset(@Nullable Integer offset) {
		float alpha;
		if (offset == null) {
			alpha = 1f;
		} else {
			// Height is 0 before the first layout; that case gives alpha 0 instead of dividing by
			// zero.
			int height = headerView.getHeight();
			// Example: height 200 and offset 50 give 0.25; offset 300 clamps to 1; a negative
			// offset clamps to 0.
			alpha = height <= 0 ? 0f : Math.max(0f, Math.min(1f, offset / (float) height));
		}
		topBarBackground.setAlpha(alpha);
	}
}
