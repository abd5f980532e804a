/*
 * One screen in the feature-display onboarding series, for exposure notification. It supplies only
 * the page type, title, description, illustration and analytics context. The layout, the "next"
 * button text, the theme-coloured button and the click handling all come from FeatureDisplayPage's
 * defaults and final setup.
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

public class ExposureNotificationPage extends FeatureDisplayPage {
    @Override
    @NonNull
    PageTypes.OnboardingPageType getPageType() {
        return PageTypes.OnboardingPageType.HAW_EXPOSURE_NOTIFICATION;
    }

    @Override
    @Nullable
    @StringRes
    Integer getDescriptionRes() {
        // Because this is non-null, the base class makes the description view visible and sets
        // this text.
        return R.string.onboarding_stay_safe_notification_hint;
    }

    @Override
    @StringRes
    int getTitleRes() {
        return R.string.onboarding_stay_safe_notification;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ONBOARDING_HAW_EXPOSURE_NOTIFICATION;
    }

    ExposureNotificationPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @Override
    @DrawableRes
    int getImageRes() {
        return R.drawable.ic_illu_exposure;
    }


}
