/*
 * One screen in the feature-display onboarding series, for the safety summary. It provides the
 * page type, title, description, illustration and analytics context. FeatureDisplayPage builds the
 * layout and supplies the default "next" button in the theme colour, which marks this page
 * completed and calls showPage.
 */
package com.jalladex.view.onboarding;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import app.ui.state.PageTypes;

public class SummaryPage extends FeatureDisplayPage {
    @Override
    @NonNull
    PageTypes.OnboardingPageType getPageType() {
        return PageTypes.OnboardingPageType.HAW_SUMMARY;
    }

    @Override
    @Nullable
    @StringRes
    Integer getDescriptionRes() {
        // Because this is non-null, the base class shows the description view with this text.
        return R.string.onboarding_safety_summary_hint;
    }

    @Override
    @StringRes
    int getTitleRes() {
        return R.string.onboarding_safety_summary;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ONBOARDING_HAW_SUMMARY;
    }

    SummaryPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @Override
    @DrawableRes
    int getImageRes() {
        return R.drawable.ic_illu_health;
    }


}
