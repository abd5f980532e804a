/*
 * One screen in the feature-display onboarding series, for the health pass. It supplies the page
 * type, title, description, illustration and analytics context. The layout, the default "next"
 * button with the theme colour, and the click handling are inherited unchanged from
 * FeatureDisplayPage.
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

public class HealthPassPage extends FeatureDisplayPage {
    @Override
    @NonNull
    PageTypes.OnboardingPageType getPageType() {
        return PageTypes.OnboardingPageType.HAW_HEALTH_PASS;
    }

    @Override
    @Nullable
    @StringRes
    Integer getDescriptionRes() {
        // Because this is non-null, the base class shows the description view.
        return R.string.onboarding_campus_pass_hint;
    }

    @Override
    @StringRes
    int getTitleRes() {
        return R.string.onboarding_campus_pass;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ONBOARDING_HAW_HEALTH_PASS;
    }

    HealthPassPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @Override
    @DrawableRes
    int getImageRes() {
        return R.drawable.ic_illu_prescreen;
    }


}
