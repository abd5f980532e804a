/*
 * Base for static onboarding screens. Subclasses supply the title, illustration, optional
 * description, page type and analytics context, and may override the button text (default "next")
 * and the button colour (default theme colour). The layout ID and initComponents are final, so
 * every subclass shares one layout and varies only through these hooks. The action button calls
 * markCompleted and then showPage.
 */
package com.jalladex.view.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.drawables.ButtonBackground;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.view.MainView;
import app.ui.utils.ImageSources;
import app.ui.utils.theme.ThemeColors;

public abstract class FeatureDisplayPage extends OnboardingSubPage {

    @StringRes
    int getButtonTextRes(){
        return R.string.next;
    }

    @ColorInt
    int getButtonColor(){
        return ThemeColors.getThemeColor(controller.getMainActivity());
    }

    @Nullable
    @StringRes
    abstract Integer getDescriptionRes(); // null hides the description

    @StringRes
    abstract int getTitleRes();

    @DrawableRes
    abstract int getImageRes();

    FeatureDisplayPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @Override
    public final String getPageUniqueID() {
        // The hash of the runtime class is appended so that each subclass gets a distinct ID, even
        // though all subclasses share one layout.
        return super.getPageUniqueID() + getClass().hashCode();
    }

    @Override
    protected final int getLayoutID() {
        return R.layout.subpage_onboarding_feature_display;
    }

    @Override
    protected final void initComponents(final View v) {
        final ImageView imageView = v.findViewById(R.id.subpage_onboarding_feature_display_top_image);
        ImageSources.loadInto(controller.getMainActivity(), imageView, getImageRes());

        final TextView titleTextView = v.findViewById(R.id.subpage_onboarding_feature_display_title);
        titleTextView.setText(getTitleRes());

        final TextView descriptionTextView = v.findViewById(R.id.subpage_onboarding_feature_display_description);
        {   // -- set description text
            final Integer descriptionRes = getDescriptionRes();
            // A null resource hides the view with GONE, so it takes no space. Otherwise the view
            // is forced visible before its text is set.
            if(descriptionRes == null){
                descriptionTextView.setVisibility(View.GONE);
            } else {
                descriptionTextView.setVisibility(View.VISIBLE);
                descriptionTextView.setText(descriptionRes);
            }
        }


        final REButton button = v.findViewById(R.id.subpage_onboarding_feature_display_action_button);
        button.setText(getButtonTextRes());
        // The fill colour is applied only when the background is a ButtonBackground; any other
        // background keeps its own colour.
        if(button.getBackground() instanceof ButtonBackground){
            ((ButtonBackground)button.getBackground()).setFillColor(getButtonColor());
        }
        button.setOnClickListener(new ClickAction(AnalyticsAction.WELCOME_SETUP_NEXT) {
            @Override
            public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
                // markCompleted runs before showPage, so overrides such as CompletedPage's
                // session-level update happen before showPage is called.
                markCompleted();
                showPage(mainView, FeatureDisplayPage.this, false);
                clickCallback.complete();
            }
        });

    }

}
