/*
 * Builds the profile screen: a banner with the user's cover photo, a round avatar, the name, a
 * badge and the status text, followed by a card of navigation rows and integration rows. bindView
 * wraps the inflated layout in a ProfileViewHolder and calls refresh. On the UI thread, refresh
 * reads the current user and, if there is one, binds it through bindProfile, which then calls
 * populateProfile to rebuild the rows. The controller and the holder are the only state shared by
 * these steps, so bindView must run before refresh. Each row opens a page through the controller's
 * page manager and then reports completion to its click callback.
 */
package com.jalladex.view.profile;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;
import app.ui.utils.ImageSources.ImageSource;
import app.ui.utils.accessibility.AccessibilityUtils;
import app.ui.utils.theme.ThemeColors;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.integration.IntegrationService;
import com.jalladex.studentlifemobileapi.resource.AcademicAccount;
import com.jalladex.studentlifemobileapi.resource.IntegrationData;
import com.jalladex.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.account.edit.ChangeCampusPage;
import com.jalladex.view.activities.ActivitiesPage;
import com.jalladex.view.campusevents.MyUpcomingEventsPage;
import com.jalladex.view.campuslinks.CampusLinksPage;
import com.jalladex.view.formresponse.MyFormResponsesPage;
import com.jalladex.view.grades.GradesPage;
import com.jalladex.view.health.HealthAndWellnessSubPage;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.pages.schedule.SchedulePage;
import com.jalladex.view.page.schedule.courses.user.list.MyCoursesPage;
import com.jalladex.view.social.MyFeedPostsPage;
import com.jalladex.view.subpage.FullImageSubPage;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the main view's controller and the holder for the currently bound layout; everything shown
 * on screen is recomputed on each refresh.
 */
@SuppressLint("InflateParams")
public class ProfilePageBuilder {
    private final AppController controller;
    /**
     * Stays null until bindView runs; reloadUser passes it straight to the binding code without
     * checking it.
     */
    private ProfileViewHolder viewHolder;

    /**
     * Package-private constructor that keeps only the main view's controller, not the main view
     * itself.
     */
    ProfilePageBuilder(final MainView mainView) {
        controller = mainView.getAppController();
    }

    /**
     * Shared styling for the image rows on the card: a 24dip image fitted inside its box, 14dip
     * margins on both sides and no outline. A new Params object is made on each call, so a title
     * or image set on one row never leaks into another.
     */
    private static UIBImageRowItem.Params createImageRowParams(@NonNull final AppController controller) {
        return new UIBImageRowItem.Params(controller.getActivity())
                .setTargetImageDimensionDip(24)
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                .setImageMarginLeftDip(14)
                .setImageMarginRightDip(14)
                .setHasImageOutline(false);
    }

    /**
     * Inflates a full-width line, passing the container for layout params but not attaching it,
     * then adds it explicitly. Every row added in this file is preceded by one such separator, so
     * the first child of each non-empty container is a line.
     */
    private static void addSeparator(@NonNull final AppController controller, @NonNull final LinearLayout container) {
        container.addView(controller.getActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, container, false));
    }

    /**
     * Builds the UI block for the params and appends its inflated view, so rows appear in the
     * order of these calls.
     */
    private static void addImageRow(@NonNull final AppController controller, @NonNull final LinearLayout container, @NonNull final UIBImageRowItem.Params params) {
        container.addView(UIBlocksContainer.createUIBlock(controller.getActivity(), params).getInflatedView());
    }

    /**
     * Same as addImageRow but for a row with a tinted icon on the left, used only for the campus
     * switcher.
     */
    private static void addLeftIconRow(@NonNull final AppController controller, @NonNull final LinearLayout container, @NonNull final UIBLeftIconRowItem.Params params) {
        container.addView(UIBlocksContainer.createUIBlock(controller.getActivity(), params).getInflatedView());
    }

    /**
     * Appends a separator and a row for one integration to the integration container.
     * populateProfile passes openedDetails as true only for the connected integration, and the
     * title then also depends on whether the service has an academic account.
     */
    private static void addIntegrationRow(@NonNull final AppController controller, @NonNull final ProfileViewHolder viewHolder, @NonNull final IntegrationService integrationService, @NonNull final IntegrationData integrationData, final boolean openedDetails) {
        addSeparator(controller, viewHolder.integrationContainer);

        // Opens the configuration page for this service and its data, then reports the integration
        // id to the click callback.
        final ClickAction clickAction = new ClickAction(AnalyticsAction.INTEGRATION_DETAILS) {

            @Override
            public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                final MainView mainView = controller.getPageManager();
                mainView.showPage(new IntegrationConfigPage(mainView, integrationService, integrationData));
                callback.completeWithItemId(integrationData.id);
            }
        };

        final UIBImageRowItem.Params params = createImageRowParams(controller);
        final AcademicAccount account = integrationService.getAcademicAccount();
        // Title choice: with openedDetails false, the bare short name is used. With openedDetails
        // true and no academic account, the connect-action string is formatted with the short
        // name. With an account, the connected-status string is formatted instead.
        params.setTitle(!openedDetails ? integrationData.integration_short_name :
                account == null ? controller.getActivity().getString(R.string.integration_connect_action_text, integrationData.integration_short_name) :
                        controller.getActivity().getString(R.string.integration_connected_status_text, integrationData.integration_short_name));
        // Passes the generic integrations icon resource as the fallback for the integration's
        // image.
        params.setImage(AppController.integrationImage(integrationData, R.drawable.ic_integrations));
        params.setOnClickListener(clickAction);

        addImageRow(controller, viewHolder.integrationContainer, params);
    }

    /**
     * Appends a separator and a row for one extra-data entry of the connected integration, titled
     * with the entry's short name.
     */
    private static void addIntegrationExtraRow(@NonNull final AppController controller, @NonNull final ProfileViewHolder viewHolder, @NonNull final IntegrationExtraData extraData) {
        addSeparator(controller, viewHolder.integrationContainer);

        final ClickAction clickAction = new ClickAction(AnalyticsAction.INTEGRATION_EXTRA_DATA_PROFILE_CLICK) {

            @Override
            public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                // Opens the entry through the campus links page by its id, with null as the second
                // argument, then reports the same id to the callback.
                CampusLinksPage.openIntegration(controller.getPageManager(), null, extraData.id);
                callback.completeWithItemId(extraData.id);
            }
        };

        final UIBImageRowItem.Params params = createImageRowParams(controller);
        params.setTitle(extraData.short_name);
        params.setImage(AppController.integrationImage(extraData, R.drawable.ic_integrations));
        params.setOnClickListener(clickAction);

        addImageRow(controller, viewHolder.integrationContainer, params);
    }

    /**
     * Rebuilds the card's rows from scratch on each call, emptying both containers first so
     * repeated refreshes never duplicate rows. Rows are added in a fixed order, each gated by a
     * feature flag or a session setting, except the calendar row, which is always added. The card
     * is made visible only at the end, once every row exists.
     */
    private static void populateProfile(@NonNull final AppController controller, final ProfileViewHolder viewHolder, final boolean hideMyProfile) {
        viewHolder.appThingsContainer.removeAllViews();
        viewHolder.integrationContainer.removeAllViews();

        // Hiding happens after the containers are cleared, so a hidden card holds no stale rows
        // when it is shown again later.
        if (hideMyProfile) {
            viewHolder.myProfileContainer.setVisibility(View.GONE);
            return;
        }

        final User user = controller.getUserSession().getCurrentUser();
        @NonNull final List<SimpleSchool> schools = controller.getAvailableSchools();

        // The campus switcher appears only for a signed-in user with more than one school to
        // choose from, and only in an unrestricted auth state.
        if (user != null && schools.size() > 1 && !controller.getAuthState().isRestricted()) {
            String currentSchoolName = null;
            // Linear search by school id. If no school matches, currentSchoolName stays null and
            // the row is still added, with a null description.
            for (final SimpleSchool school : schools) {
                if (user.school_id == school.id) {
                    currentSchoolName = school.name;
                    break;
                }
            }

            addSeparator(controller, viewHolder.appThingsContainer);

            addLeftIconRow(controller, viewHolder.appThingsContainer,
                    (UIBLeftIconRowItem.Params) new UIBLeftIconRowItem.Params(controller.getActivity())
                            .setIconImageResId(R.drawable.ic_multi_campus)
                            .setIconColor(ThemeColors.getPrimaryColor(controller.getActivity()))
                            .setTitle(R.string.my_campus)
                            .setDescription(currentSchoolName)
                            .setOnClickListener(new ClickAction(AnalyticsAction.CHANGE_MY_CAMPUS) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    // Opens the campus change page and completes the callback
                                    // without an item id.
                                    mainView.showPage(new ChangeCampusPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        // The health and wellness row is added only when its account feature flag is on.
        if (controller.getAccountManager().getFeatureFlags().isHealthWellnessEnabled()) {
            addSeparator(controller, viewHolder.appThingsContainer);
            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_health))
                            .setTitle(R.string.health_and_wellness)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_HEALTH_WELLNESS) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new HealthAndWellnessSubPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        // One flag controls two rows, the friends list and the user search page, added in that
        // order, each with its own separator.
        if (controller.getAccountManager().getFeatureFlags().isFriendsEnabled()) {
            addSeparator(controller, viewHolder.appThingsContainer);
            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_friends))
                            .setTitle(R.string.my_friends)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_MY_FRIENDS) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new FriendsPage(mainView));
                                    callback.complete();
                                }
                            })
            );
            addSeparator(controller, viewHolder.appThingsContainer);
            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_search_result_placeholder_hint_user))
                            .setTitle(R.string.search_users)
                            .setOnClickListener(new ClickAction(AnalyticsAction.OPEN_SEARCH_CLICK) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    // Opens the user search overlay defined in this package.
                                    mainView.showPage(new UserSearchList(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        // The user's own posts row needs the feed to be enabled and not read-only; a read-only
        // feed hides this row.
        if (controller.getAccountManager().getFeatureFlags().isFeedEnabled() && !controller.getAccountManager().getFeatureFlags().isFeedReadOnly()) {
            addSeparator(controller, viewHolder.appThingsContainer);
            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_posts))
                            .setTitle(R.string.my_feed_posts)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_MY_POSTS) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new MyFeedPostsPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        // The calendar row has no condition, so a card that is not hidden always contains at least
        // one row.
        addSeparator(controller, viewHolder.appThingsContainer);

        addImageRow(controller, viewHolder.appThingsContainer,
                (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_calendar))
                        .setTitle(R.string.my_calendar)
                        .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_ALL_SCHEDULE) {

                            @Override
                            public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                final MainView mainView = controller.getPageManager();
                                mainView.showPage(new SchedulePage(mainView));
                                callback.complete();
                            }
                        })
        );

        // Courses, finances and grades are gated by the session service rather than by the account
        // feature flags.
        if (controller.getSessionService().isCoursesEnabled()) {
            addSeparator(controller, viewHolder.appThingsContainer);

            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_courses))
                            .setTitle(R.string.my_courses)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_MY_COURSES) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new MyCoursesPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        if (controller.getSessionService().isFinancesEnabled()) {
            addSeparator(controller, viewHolder.appThingsContainer);

            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_piggy_bank))
                            .setTitle(R.string.finances)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_MY_FINANCES) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new FinancesPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        if (controller.getSessionService().isGradesEnabled()) {
            addSeparator(controller, viewHolder.appThingsContainer);

            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_grades_2))
                            .setTitle(R.string.my_grades)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_MY_GRADES) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new GradesPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }


        // Groups, upcoming events, activities and form responses each depend on their own account
        // feature flag.
        if (controller.getAccountManager().getFeatureFlags().isGroupsEnabled()) {
            addSeparator(controller, viewHolder.appThingsContainer);
            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_groups_clubs))
                            .setTitle(R.string.my_groups)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_MY_GROUPS) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new GroupsPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        if (controller.getAccountManager().getFeatureFlags().isEventsEnabled()) {
            addSeparator(controller, viewHolder.appThingsContainer);

            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_upcoming_events))
                            .setTitle(R.string.my_upcoming_events)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_MY_UPCOMING_EVENTS) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new MyUpcomingEventsPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        if (controller.getAccountManager().getFeatureFlags().isActivitiesEnabled()) {
            addSeparator(controller, viewHolder.appThingsContainer);

            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_profile_activities))
                            .setTitle(R.string.my_activities)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_MY_ACTIVITIES) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new ActivitiesPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        if (controller.getAccountManager().getFeatureFlags().isFormResponsesEnabled()) {
            addSeparator(controller, viewHolder.appThingsContainer);

            addImageRow(controller, viewHolder.appThingsContainer,
                    (UIBImageRowItem.Params) createImageRowParams(controller).setImage(new ImageSource(R.drawable.ic_my_form_responses))
                            .setTitle(R.string.my_form_responses)
                            .setOnClickListener(new ClickAction(AnalyticsAction.VIEW_MY_FORM_RESPONSES) {

                                @Override
                                public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                                    final MainView mainView = controller.getPageManager();
                                    mainView.showPage(new MyFormResponsesPage(mainView));
                                    callback.complete();
                                }
                            })
            );
        }

        // Without a connected integration, list every integration that provides user, event or course data
        final IntegrationService integrationService = controller.getSessionService().getConnectedIntegration();
        if (integrationService == null) {
            final List<IntegrationService> integrations = controller.getSessionService().getIntegrations();
            for (final IntegrationService service : integrations) {
                // Null entries in the integration list are skipped.
                if (service == null) {
                    continue;
                }

                final IntegrationData integrationData = service.getIntegrationData();
                // An integration with none of the three data kinds (user, user event or course
                // data) gets no row.
                if (integrationData == null || (!integrationData.has_user_data && !integrationData.has_user_event_data && !integrationData.has_course_data)) {
                    continue;
                }

                addIntegrationRow(controller, viewHolder, service, integrationData, false);
            }
        } else {
            // With a connected integration, only that integration gets a row, built with details,
            // and it is followed by its extra-data rows.
            final IntegrationData integrationData = integrationService.getIntegrationData();

            // The connected integration's own row still needs at least one of the three data
            // kinds, but its extra-data rows below do not.
            if (integrationData != null && (integrationData.has_user_data || integrationData.has_user_event_data || integrationData.has_course_data)) {
                addIntegrationRow(controller, viewHolder, integrationService, integrationData, true);
            }

            // Missing integration data yields an empty list, so the extra-data loop adds nothing.
            final List<IntegrationExtraData> extraDataList = integrationData == null ?
                    new ArrayList<>() : integrationData.extra_data;
            for (final IntegrationExtraData extraData : extraDataList) {
                // Only entries flagged for the profile are listed.
                if (!extraData.show_on_profile)
                    continue;

                // A school id of 0 marks an entry for every school; any other id must equal the
                // user's school, and without a user such entries are skipped. For a user in school
                // 7, entries with school id 0 or 7 are shown and one with 9 is not.
                if (extraData.school_id != 0 && (user == null || extraData.school_id != user.school_id))
                    continue;

                addIntegrationExtraRow(controller, viewHolder, extraData);
            }
        }

        // Shown only after every row is in place, so the card never appears half built.
        viewHolder.myProfileContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the current user at call time. With no user, nothing is rebound and the screen keeps
     * its previous content.
     */
    private void reloadUser() {
        final User user = controller.getUserSession().getCurrentUser();

        if (user != null) {
            updateProfileOnUiThread(controller, viewHolder, user, false);
        }
    }

    /**
     * Posts the bind to the activity's UI thread, so it can be called from any thread. The user
     * must be non-null, because bindProfile reads its fields directly.
     */
    public static void updateProfileOnUiThread(final AppController controller, final ProfileViewHolder viewHolder, final User user, final boolean hideMyProfile) {
        controller.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bindProfile(controller, viewHolder, user, hideMyProfile);
            }
        });
    }

    /**
     * Empty URLs are ignored, so clicking an image without a URL only completes the callback.
     */
    private static void openLink(final AppController controller, final String imageURL) {
        if (StringUtils.isEmpty(imageURL)) {
            return;
        }

        final MainView mainView = controller.getPageManager();
        mainView.showPage(new FullImageSubPage(mainView, imageURL));
    }

    /**
     * Fills the header from the user, then rebuilds the card. A missing cover photo falls back to
     * the placeholder banner resource.
     */
    private static void bindProfile(final AppController controller, final ProfileViewHolder viewHolder, @NonNull final User user, final boolean hideMyProfile) {
        final ImageSource backgroundSource;
        if (StringUtils.isEmpty(user.cover_photo_url)) {
            backgroundSource = new ImageSource(R.drawable.placeholder_profile_banner);
        } else {
            backgroundSource = new ImageSource(user.cover_photo_url);
        }

        // Banner height follows the shorter screen side; the avatar is centered on the banner's bottom edge
        final ViewGroup.LayoutParams ll = viewHolder.topContainer.getLayoutParams();
        // Example: with a reported screen of 1080 by 1920, the shorter side 1080 divided by 2.5
        // gives a banner height of 432.
        ll.height = (int) (Math.min(DialogUtils.getScreenWidth(controller.getActivity()), DialogUtils.getScreenHeight(controller.getActivity())) / 2.5);
        viewHolder.topContainer.setLayoutParams(ll);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.profileImageContainer.getLayoutParams();
        // Continuing the example, an avatar container 120 high gets a top margin of 432 - 60 =
        // 372, so its upper half overlaps the banner.
        lp.topMargin = ll.height - lp.height / 2;
        viewHolder.profileImageContainer.setLayoutParams(lp);

        viewHolder.backgroundImage.setImage(backgroundSource);
        viewHolder.backgroundImage.setOnClickListener(new ClickAction(AnalyticsAction.USER_PROFILE_VIEW_BACKGROUND_PICTURE) {

            @Override
            public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                final String imageURL;
                // A banner built from a resource with no URL is turned into a resource URL so the
                // full-image page can show it; a cover photo uses its own URL.
                if (StringUtils.isEmpty(backgroundSource.url) && backgroundSource.resId > 0) {
                    imageURL = ImageSources.toResourceUrl(backgroundSource.resId);
                } else {
                    imageURL = backgroundSource.url;
                }
                openLink(controller, imageURL);
                callback.complete();
            }
        });

        viewHolder.nameText.setText(user.username);

        // The header shows the thumbnail, while a click opens the full-size avatar URL.
        viewHolder.profileImage.setBitmapUrl(user.avatar_thumb_url);
        viewHolder.profileImage.setOnClickListener(new ClickAction(AnalyticsAction.USER_PROFILE_VIEW_PROFILE_PICTURE) {

            @Override
            public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
                openLink(controller, user.avatar_url);
                callback.complete();
            }
        });

        // The badge visibility is set on every bind, so a reused holder always matches the current
        // user.
        viewHolder.ccBadge.setVisibility(user.hasCCUserBadge() ? View.VISIBLE : View.GONE);

        // Links in the status text stay clickable, and the view is hidden when the status is empty
        // so that it takes no space.
        viewHolder.statusText.setLinksClickable(true);
        viewHolder.statusText.setText(user.looking_for);
        viewHolder.statusText.setVisibility(StringUtils.isEmpty(user.looking_for) ? View.GONE : View.VISIBLE);

        // Runs last, so the card is rebuilt only after the header is filled.
        populateProfile(controller, viewHolder, hideMyProfile);
    }

    /**
     * Posts reloadUser to the UI thread, which posts the bind again through
     * updateProfileOnUiThread, so the bind runs on a later pass of the UI thread rather than
     * immediately.
     */
    void refresh() {
        controller.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                reloadUser();
            }
        });
    }

    /**
     * Replaces the holder with one for the new layout and triggers a refresh; later refresh calls
     * reuse this holder.
     */
    public void bindView(final View inflatedView) {
        viewHolder = new ProfileViewHolder(inflatedView);

        refresh();
    }

    /**
     * Looks up the profile views once by id and applies their fixed styling, so binding only has
     * to set content.
     */
    public final static class ProfileViewHolder {
        final View rootView;
        final View topContainer;
        final WebImageView backgroundImage;
        final View profileImageContainer;
        final WebRoundImageView profileImage;
        final View ccBadge;
        final TextView nameText;
        final TextView statusText;

        final View myProfileContainer;
        /**
         * Private to the holder but reachable from the enclosing builder, where populateProfile
         * clears and fills both containers.
         */
        private final LinearLayout appThingsContainer;
        private final LinearLayout integrationContainer;

        public ProfileViewHolder(final View rootView) {
            this.rootView = rootView;
            topContainer = this.rootView.findViewById(R.id.component_profile_display_top_container);
            // Decorative header parts are excluded from accessibility, and the reading order is
            // set to start with the name and then the status.
            AccessibilityUtils.setImportance(topContainer, AccessibilityUtils.AccessibilityMode.NO);

            backgroundImage = this.rootView.findViewById(R.id.component_profile_display_background_imageview);
            AccessibilityUtils.setImportance(backgroundImage, AccessibilityUtils.AccessibilityMode.NO);

            profileImageContainer = this.rootView.findViewById(R.id.component_profile_display_profile_image_container);
            profileImage = this.rootView.findViewById(R.id.component_profile_display_profile_imageview);
            // Draws a 2dip white outline around the avatar.
            profileImage.getImageView().setOutlineColor(Color.WHITE);
            profileImage.getImageView().setOutlineWidthDip(2);
            AccessibilityUtils.setImportance(profileImage, AccessibilityUtils.AccessibilityMode.NO);

            ccBadge = this.rootView.findViewById(R.id.component_profile_display_profile_image_cc_badge);
            AccessibilityUtils.setImportance(ccBadge, AccessibilityUtils.AccessibilityMode.NO);

            nameText = this.rootView.findViewById(R.id.component_profile_display_name_textview);
            statusText = this.rootView.findViewById(R.id.component_profile_display_status_textview);

            myProfileContainer = this.rootView.findViewById(R.id.component_profile_display_my_profile_container);
            // The card style is applied once, when the holder is created, not on each bind.
            DialogUtils.applyCardStyle(myProfileContainer);

            appThingsContainer = this.rootView.findViewById(R.id.component_profile_display_my_profile_my_app_things_container);
            integrationContainer = this.rootView.findViewById(R.id.component_profile_display_my_profile_integration_container);

            AccessibilityUtils.setTraversalOrder(rootView, new int[]{R.id.component_profile_display_name_textview,
                    R.id.component_profile_display_status_textview});
        }
    }
}
