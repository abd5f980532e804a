/*
 * Hosts a small dialog-like layout on top of a transparent full-screen backdrop. initComponents is
 * final. It sets the backdrop to either close the page or swallow clicks, then inflates the
 * subclass layout. It places that layout either centred at full height or centred vertically
 * between two stretching spacers. Only after that does it hand the page root to
 * initCommonComponents and the sub view to initSubComponents.
 */
package com.jalladex.view.subpage;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

import app.ui.utils.DialogUtils;

public abstract class TransparentBackgroundSubPage extends SubPage {
	
	protected TransparentBackgroundSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	protected abstract int getSubLayoutID();

	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_transparent_background;
	}

	@NonNull
	private LinearLayout.LayoutParams create0HeightWithWeight() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;
		return params;
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}

	@Override
	protected final void initComponents(View view) {
		View bgView = view.findViewById(R.id.subpage_transparent_background_bgview);
		// A subclass returns false from canClickOutSideToClose to make the backdrop absorb taps
		// instead of closing the page.
		if (canClickOutSideToClose()) {
			bgView.setOnClickListener(new ClickAction(AnalyticsAction.CLICK_OUTSIDE_TO_CLOSE) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					closeSubPage();
					callback.complete();
				}
			});
		} else {
			DialogUtils.blockClicks(bgView);
		}
		// Inflated with no parent, so the sub layout takes the layout parameters set below rather
		// than any from its own root.
		View subView = controller.getMainActivity().getLayoutInflater().inflate(getSubLayoutID(), null);
		if (isFullHeightContent()) {
			// The page's root view must be a ViewGroup, since both branches cast it to add
			// children.
			FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			flParams.gravity = Gravity.CENTER;
			((ViewGroup) this.view).addView(subView, flParams);
		} else {
			LinearLayout linearLayout = new LinearLayout(this.view.getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// Two zero-height views with weight 1 split the leftover height equally, one above and
			// one below. The wrap-content sub view therefore sits in the vertical middle.
			linearLayout.addView(new View(this.view.getContext()), create0HeightWithWeight());
			LinearLayout.LayoutParams subViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			subViewParams.gravity = Gravity.CENTER;
			linearLayout.addView(subView, subViewParams);
			linearLayout.addView(new View(this.view.getContext()), create0HeightWithWeight());
			((ViewGroup) this.view).addView(linearLayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Blocks clicks on the content view the same way as a backdrop that cannot close the page.
		DialogUtils.blockClicks(subView);
		// Common components are set up from the page root before the subclass receives its own
		// view.
		initCommonComponents(this.view);
		initSubComponents(subView);
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public boolean isTransparent() {
		return true;
	}
	
	@Override
	public int getInAnimation() {
		return 4;
	}

	@Override
	public int getOutAnimation() {
		return 4;
	}
	
	protected boolean canClickOutSideToClose() {
		return true;
	}
	
	protected boolean isFullHeightContent() {
		return false;
	}
	
	protected abstract void initSubComponents(@NonNull View v);
	
}
