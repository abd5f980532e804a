/*
 * Builds its children in code: a vertical icon-and-label column that fills the tab, and a badge
 * laid over it near the icon. The icon and the label colour are set only by render.
 * setSelectedRendering, setBackgroundResources and applyTheme each change state and then call
 * render, so the tab always matches selectedRendering. The badge does not depend on selection and
 * changes only through setUnreadCounter.
 */
package com.jalladex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;

/**
 * One tab of the bottom tab bar: an icon (solid when selected, outline otherwise), a label and a
 * badge with the unread count. The icons and the label come from the layout attributes.
 */
public class MainViewBottomTab extends FrameLayout {

	private final ImageView iconView;
	private final TextView labelView;
	private final TextView badgeView;

	@DrawableRes
	private int selectedIconRes;
	@DrawableRes
	private int unselectedIconRes;
	private boolean selectedRendering = false;

	public MainViewBottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);

		// A missing icon attribute reads as 0, which render treats as no icon.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainViewBottomTab);
		selectedIconRes = a.getResourceId(R.styleable.MainViewBottomTab_tabIconSelected, 0);
		unselectedIconRes = a.getResourceId(R.styleable.MainViewBottomTab_tabIconUnselected, 0);
		CharSequence label = a.getText(R.styleable.MainViewBottomTab_tabLabel);
		// Recycled as soon as the values are copied out; the array must not be read after this.
		a.recycle();

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		iconView = new ImageView(context);
		// A 24dp square icon, converted to pixels for the screen's density.
		int iconSize = dp(24);
		content.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
		labelView = new TextView(context);
		labelView.setText(label);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		labelView.setGravity(Gravity.CENTER);
		content.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		badgeView = new TextView(context);
		badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		badgeView.setTextColor(getResources().getColor(R.color.main_view_tab_badge_text_color, null));
		badgeView.setBackgroundResource(R.drawable.main_view_tab_badge_background);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setMinWidth(dp(16));
		badgeView.setPadding(dp(4), 0, dp(4), 0);
		// Hidden until setUnreadCounter gets a positive count.
		badgeView.setVisibility(View.GONE);
		// The top-centre anchor plus a 22dp left margin moves the badge's centre 22dp right of the
		// tab's centre. With its 16dp minimum width the badge then starts 14dp right of centre,
		// just past the right edge of the centred 24dp icon (12dp from centre).
		LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		badgeParams.leftMargin = dp(22);
		badgeParams.topMargin = dp(2);
		addView(badgeView, badgeParams);

		setClickable(true);
		// Draws the first, unselected state with the icons from the attributes.
		render();
	}

	private int dp(int dp) {
		// The cast cuts off the fraction: 4dp at density 2.625 is 10.5px and becomes 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Applies the current theme colours (called once the view is inflated).
	 */
	public void applyTheme() {
		render();
	}

	/**
	 * Replaces the icons shown when selected and when not.
	 */
	public void setBackgroundResources(@DrawableRes int selectedIconRes, @DrawableRes int unselectedIconRes) {
		this.selectedIconRes = selectedIconRes;
		this.unselectedIconRes = unselectedIconRes;
		render();
	}

	public void setSelectedRendering(boolean selected) {
		this.selectedRendering = selected;
		// Also sets the View's own selected state, which state-list drawables and accessibility
		// read; selectedRendering alone drives the icon and the label colour.
		setSelected(selected);
		render();
	}

	/**
	 * Shows the count in the badge; 0 hides it, more than 99 shows "99+".
	 */
	public void setUnreadCounter(@NonNull Context context, int unreadCount) {
		// Example: 5 shows "5" and 150 shows "99+". A negative count still gets its text but stays
		// hidden.
		badgeView.setText(unreadCount > 99 ? "99+" : Integer.toString(unreadCount));
		badgeView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
	}

	private void render() {
		int iconRes = selectedRendering ? selectedIconRes : unselectedIconRes;
		// With no icon resource (0) the image already shown is kept, not cleared.
		if (iconRes != 0) {
			iconView.setImageResource(iconRes);
		}
		// getColor with a null theme reads the colour resource as it is defined.
		labelView.setTextColor(getResources().getColor(selectedRendering ? R.color.main_view_tab_selected_color : R.color.main_view_tab_unselected_color, null));
	}
}
