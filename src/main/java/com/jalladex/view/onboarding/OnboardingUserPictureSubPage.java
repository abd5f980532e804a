/*
 * Runs the onboarding step where a logged-in user picks and uploads a profile picture. A
 * three-value state decides which title, caption, buttons and progress bar are visible. updateUI
 * applies that state and is always posted to the UI thread through showState. Add and Change open
 * the photo picker, whose result comes back as an activity event that stores the bitmap and
 * refreshes the page. Next uploads the picture: success finishes onboarding, and failure returns
 * to the selected state. Not now finishes without uploading. Whenever no user is logged in, the
 * page closes or leaves its views unchanged.
 */
package com.jalladex.view.onboarding;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.ui.utils.ImageSources.ImageSource;
import app.ui.state.PageTypes.OnboardingPageType;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.controller.mainactivity.events.ActivityEvents;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.session.listener.SessionListener;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;

public class OnboardingUserPictureSubPage extends OnboardingSubPage {

    private AbstractWebImageView pictureView;
    private TextView titleText;
    private View captionText;

    private View notNowButton;
    private View addButton;
    private View changeButton;
    private View nextProgressBar;
    private TextView nextButton;

    /**
     * Set only from the picker result with code 5 and sent by Next; it stays null until the user
     * picks an image.
     */
    @Nullable
    private Bitmap selectedPicture = null;

    /**
     * Starts at INITIAL and is changed only inside updateUI.
     */
    @NonNull
    private PictureState state = PictureState.INITIAL;

    OnboardingUserPictureSubPage(@NonNull MainView mainView) {
        super(mainView);
    }

    @Override
    @NonNull
    OnboardingPageType getPageType() {
        return OnboardingPageType.PROFILE_PICTURE;
    }

    /**
     * Linear scan over the given states; it returns false when none are passed.
     */
    private boolean isStateIn(@NonNull final PictureState stateIn, final @NonNull PictureState... requestedStates) {
        for (PictureState requestedState : requestedStates) {
            if (requestedState == stateIn) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden controls keep their place in the layout.
     */
    private int getVisibility(@NonNull final PictureState stateIn, final @NonNull PictureState... requestedStates) {
        return isStateIn(stateIn, requestedStates) ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Posting to the UI thread lets the upload callback and the session callbacks call this
     * safely. Passing null keeps the current state, as resolved in updateUI.
     */
    private void showState(@Nullable final PictureState stateToShow) {
        controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateUI(stateToShow);
            }
        });
    }

    /**
     * Closes this page first. Only if a user is still logged in does it mark the step done and
     * move on, passing whether an upload succeeded.
     */
    private void finishOnboarding(final boolean hasUploadedImage) {
        closeSubPage();
        if (controller.getUserSession().getCurrentUser() != null) {
            markCompleted();
            OnboardingSubPage.showPage(mainView, this, hasUploadedImage);
        }
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ONBOARDING_USER_PICTURE;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_onboarding_user_picture;
    }

    @Override
    protected void initComponents(final View rootView) {
        pictureView = rootView.findViewById(R.id.subpage_onboarding_user_picture_imageview);
        titleText = rootView.findViewById(R.id.subpage_onboarding_user_picture_title_text);
        captionText = rootView.findViewById(R.id.subpage_onboarding_user_picture_caption_text);

        notNowButton = rootView.findViewById(R.id.subpage_onboarding_user_picture_not_now_button);
        notNowButton.setOnClickListener(new ClickAction(AnalyticsAction.ONBOARDING_MAYBE_LATER_BUTTON) {

            @Override
            public void onClickImpl(final View v, final @NonNull ClickCallback clickCallback) {
                finishOnboarding(false);
                clickCallback.complete();
            }
        });

        addButton = rootView.findViewById(R.id.subpage_onboarding_user_picture_add_button);
        addButton.setOnClickListener(new ClickAction(AnalyticsAction.ADD_PICTURE) {

            @Override
            public void onClickImpl(final View v, final @NonNull ClickCallback clickCallback) {
                // 5 is the request code whose result is handled by the activity listener below
                controller.showPhotoPicker(5, true);
                clickCallback.complete();
            }
        });

        changeButton = rootView.findViewById(R.id.subpage_onboarding_user_picture_change_button);
        changeButton.setOnClickListener(new ClickAction(AnalyticsAction.CHANGE_PICTURE) {

            @Override
            public void onClickImpl(final View v, final @NonNull ClickCallback clickCallback) {
                controller.showPhotoPicker(5, true);
                clickCallback.complete();
            }
        });

        nextButton = rootView.findViewById(R.id.subpage_onboarding_user_picture_next_button);
        nextButton.setOnClickListener(new ClickAction(AnalyticsAction.WELCOME_SETUP_NEXT) {

            @Override
            public void onClickImpl(final View v, final @NonNull ClickCallback clickCallback) {
                // Switching to uploading before the request disables Next and shows the progress
                // bar while the upload runs.
                showState(PictureState.PICTURE_UPLOADING);
                clickCallback.complete();

                controller.getRequestController().uploadUserProfilePicture(selectedPicture, false, new ResultCallback2<Boolean>() {

                    @Override
                    public void result(final @NonNull Boolean hasUploadedImage) {
                        // Boolean.TRUE.equals treats a null result the same as false. On failure
                        // the state goes back to PICTURE_SELECTED, so Next is enabled again for a
                        // retry.
                        if (Boolean.TRUE.equals(hasUploadedImage)) {
                            finishOnboarding(true);
                        } else {
                            showState(PictureState.PICTURE_SELECTED);
                        }
                    }
                });

            }
        });

        nextProgressBar = rootView.findViewById(R.id.subpage_onboarding_user_picture_next_button_progressbar);

        addSessionManagerListener(new SessionListener() {

            @Override
            public void userDataUpdated() {
                refreshUI();
            }

            @Override
            public void loginStateChanged(final boolean isLoggedIn) {
                // Re-renders with the current state; with no user logged in, updateUI returns
                // without touching the views.
                showState(null);
            }
        });

        addActivityListener(new ActivityListener() {

            @Override
            public void onActivityEvent(final @NonNull ActivityEvents.ActivityEvent activityEvent) {
                // Only request code 5 is acted on, and an event with no bitmap leaves the previous
                // selection as it was.
                switch (activityEvent.requestCode) {
                    case 5:
                        final Bitmap bitmap = activityEvent.bitmap;
                        if (bitmap == null) {
                            return;
                        }
                        selectedPicture = bitmap;
                        refreshUI();
                        break;

                    default:
                        break;
                }
            }

        });

    }

    @Override
    protected void refreshUIRun() {
        super.refreshUIRun();

        final User currentUser = controller.getUserSession().getCurrentUser();
        // With no logged-in user this step cannot be shown, so the page closes.
        if (currentUser == null) {
            closeSubPage();
            return;
        }

        // Passing null keeps the state, except that INITIAL moves to PICTURE_SELECTED once a
        // picture has been chosen.
        showState(null);

        if (selectedPicture == null) {
            // A placeholder image is shown until the user has picked a picture.
            pictureView.setImage(new ImageSource(R.drawable.placeholder_ob_add_image));
        } else {
            pictureView.setImage(new ImageSource(selectedPicture));
        }

        setWaitViewVisible(false);

    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        refreshUI();
    }

    @UiThread
    private void updateUI(@Nullable PictureState stateToShow) {
        final User currentUser = controller.getUserSession().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        // Resolves the state to show. With null, INITIAL plus a chosen bitmap becomes
        // PICTURE_SELECTED, and any other state is kept. For example, null while PICTURE_UPLOADING
        // stays PICTURE_UPLOADING, and an explicit value always replaces the state.
        if (stateToShow == null) {
            if (state == PictureState.INITIAL) {
                if (selectedPicture != null) {
                    stateToShow = state = PictureState.PICTURE_SELECTED;
                }
            }
        } else {
            state = stateToShow;
        }
        // From here the displayed state and the stored state are always the same.
        stateToShow = state;

        if (stateToShow == PictureState.INITIAL) {
            titleText.setVisibility(View.VISIBLE);
            captionText.setVisibility(View.VISIBLE);
            titleText.setText(controller.getMainActivity().getString(R.string.onboarding_x_get_started, currentUser.firstname));
        } else if (stateToShow == PictureState.PICTURE_SELECTED) {
            titleText.setVisibility(View.VISIBLE);
            captionText.setVisibility(View.INVISIBLE);
            titleText.setText(R.string.uploaded_image_looking_sharp);
        } else {
            titleText.setVisibility(View.INVISIBLE);
            captionText.setVisibility(View.INVISIBLE);
        }

        // Visibility by state: INITIAL shows Not now and Add; PICTURE_SELECTED shows Change and
        // Next; PICTURE_UPLOADING shows Next as a disabled "loading" button with the progress bar.
        notNowButton.setVisibility(getVisibility(state, PictureState.INITIAL));
        addButton.setVisibility(getVisibility(state, PictureState.INITIAL));

        changeButton.setVisibility(getVisibility(state, PictureState.PICTURE_SELECTED));
        nextButton.setVisibility(getVisibility(state, PictureState.PICTURE_SELECTED, PictureState.PICTURE_UPLOADING));
        nextButton.setText(state == PictureState.PICTURE_UPLOADING ? R.string.loading : R.string.next);
        // Next is enabled in INITIAL even though it is invisible there, and is disabled only while
        // uploading.
        nextButton.setEnabled(isStateIn(state, PictureState.INITIAL, PictureState.PICTURE_SELECTED));

        nextProgressBar.setVisibility(getVisibility(state, PictureState.PICTURE_UPLOADING));

    }

    private enum PictureState {
        INITIAL,
        PICTURE_SELECTED,
        PICTURE_UPLOADING;
    }

}
