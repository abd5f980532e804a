/*
 * Onboarding page that lets a signed-in user pick shortcuts from the server's favorites and post
 * the choice back. On viewAdded, refreshUI fetches the favorites, pickFavorites keeps at most six
 * in icon-table order, and updateList renders them as toggle rows. Selection changes drive a
 * three-value State that applyState maps onto the Next button, the "Not now" button and the
 * progress bar. Next posts the selected items; success and both skip paths end in showCampusGuide,
 * which marks the page done and moves on. The favorites and selectedFavorites collections are
 * shared by the request callbacks and the row click handlers.
 */
package com.jalladex.view.onboarding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkAppInternalURLS;
import com.jalladex.studentlifemobileapi.resource.CampusLink.CampusLinkType;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserFavorite;
import com.jalladex.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.uicomponents.BlockListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBlockListItemWithSelectableButton;
import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;
import app.ui.state.PageTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoritesPage extends OnboardingSubPage {

    /**
     * Candidates shown in the list, in pickFavorites order. The list is refilled on every
     * successful refresh and fixes the order of the posted list.
     */
    @NonNull
    private final List<UserFavorite> favorites;
    /**
     * The favorites the user has toggled on. As a HashSet, its contains and remove calls depend on
     * UserFavorite's equals and hashCode.
     */
    @NonNull
    private final Set<UserFavorite> selectedFavorites;

    /**
     * These views are assigned in initComponents, and applyState dereferences them, so applyState
     * must not run before initComponents.
     */
    private View notNowButton;
    private TextView nextButton;
    private View progressBar;

    private BlockListAdapter listAdapter;

    /**
     * INITIAL means nothing is selected and Next is disabled. FAVORITES_SELECTED enables Next.
     * FAVORITES_UPDATING covers the post in flight, during which row taps are ignored.
     */
    private enum State {
        INITIAL,
        FAVORITES_SELECTED,
        FAVORITES_UPDATING
    }

    @NonNull
    private State state;

    /**
     * Resolved once in the constructor, whereas the selected colour is re-read from the theme on
     * every updateList.
     */
    @ColorInt
    private final int unselectedBgColor;


    /**
     * This ordered table decides which icon a link gets (the first matching entry wins). It also
     * sets the priority pickFavorites uses when choosing up to six items from the twelve entries.
     */
    private static final List<Pair<CampusLinkAppInternalURLS, Integer>> iconByLink = Arrays.asList(
            new Pair<>(CampusLinkAppInternalURLS.COURSES, R.drawable.ic_ob_courses),
            new Pair<>(CampusLinkAppInternalURLS.TIMETABLE, R.drawable.ic_ob_calendar),
            new Pair<>(CampusLinkAppInternalURLS.CAMPUS_POI_LIST, R.drawable.ic_ob_maps),
            new Pair<>(CampusLinkAppInternalURLS.EVENTS, R.drawable.ic_ob_events),
            new Pair<>(CampusLinkAppInternalURLS.STORE_LIST, R.drawable.ic_ob_groups_clubs),
            new Pair<>(CampusLinkAppInternalURLS.FRIENDS, R.drawable.ic_ob_friends),
            new Pair<>(CampusLinkAppInternalURLS.INT_WEB_DIRECTORY, R.drawable.ic_ob_directory),
            new Pair<>(CampusLinkAppInternalURLS.ORIENTATION, R.drawable.ic_ob_orientation),
            new Pair<>(CampusLinkAppInternalURLS.CAMPUS_POI_LIST_DINING, R.drawable.ic_ob_dining),
            new Pair<>(CampusLinkAppInternalURLS.POSTS, R.drawable.ic_ob_posts),
            new Pair<>(CampusLinkAppInternalURLS.JOBS, R.drawable.ic_ob_careers),
            new Pair<>(CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST, R.drawable.ic_ob_services) );

    @DrawableRes
    @Nullable
    private static Integer getIconForLink(@Nullable final CampusLink campusLink){
        // Returns null for a null link or one whose link_type is not the app-internal type, before
        // the table is searched.
        if(campusLink==null || !CampusLinkType.TYPE_APP_INTERNAL.isType(campusLink.link_type)){
            return null;
        }
        for(final Pair<CampusLinkAppInternalURLS, Integer> pair : iconByLink){
            if(pair.getFirst().matches(campusLink)){
                return pair.getSecond();
            }
        }
        return null;
    }

    /**
     * Walks the table in order, and for each entry takes the first favorite with a null id whose
     * campus link matches. Favorites with a non-null id are never picked. For example, if
     * favorites match the entries for TIMETABLE, EVENTS, FRIENDS, ORIENTATION, POSTS, JOBS and
     * CAMPUS_SERVICE_LIST, the first six of these are kept and CAMPUS_SERVICE_LIST is dropped.
     */
    private List<UserFavorite> pickFavorites(@NonNull final List<UserFavorite> userFavorites){
        final ArrayList<UserFavorite> result = new ArrayList<>();

        for(final Pair<CampusLinkAppInternalURLS, Integer> pair : iconByLink){
            CampusLinkAppInternalURLS targetUrl = pair.getFirst();
            for(final UserFavorite userFavorite : userFavorites){
                if(userFavorite.id == null) {
                    final CampusLink campusLink = userFavorite.getObjAsCampusLink();
                    if (targetUrl.matches(campusLink)) {
                        result.add(userFavorite);
                        break;
                    }
                }
            }
            // The check runs after each table entry, so at most one favorite is added per entry
            // and the result never exceeds six.
            if(result.size()>= 6){
                return result;
            }
        }
        return result;
    }

    /**
     * Posts applyState through runOnUiThread so that click handlers and request callbacks can
     * request a state change. The new state is applied later on the UI thread, not before this
     * method returns.
     */
    private void setStateOnUi(@NonNull final State newState){
        controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyState(newState);
            }
        });
    }

    private void showCampusGuide(boolean animate){
        // With no current user nothing happens: the page is neither completed nor left.
        if(controller.getUserSession().getCurrentUser() != null) {
            markCompleted();
            showPage(mainView, this, animate);
        }
    }

    /**
     * Every branch ends by hiding the wait view, which closes the indicator that refreshUIImpl
     * shows.
     */
    @UiThread
    private void applyState(@NonNull final State newValue){
        state = newValue;
        if(state == State.FAVORITES_SELECTED){
            notNowButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.next);
            nextButton.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        } else if (state == State.FAVORITES_UPDATING){
            notNowButton.setVisibility(View.INVISIBLE);
            nextButton.setText(R.string.loading);
            nextButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            notNowButton.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.next);
            nextButton.setEnabled(false);
            progressBar.setVisibility(View.GONE);
        }
        setWaitViewVisible(false);
    }

    private void saveFavorites(){
        // Requested before the post, so once it is applied, row taps are ignored while the request
        // is in flight.
        setStateOnUi(State.FAVORITES_UPDATING);
        final ArrayList<UserFavorite> newFavorites = new ArrayList<>();
        // The loop iterates the ordered list rather than the unordered set, so the posted
        // favorites keep the display order.
        for(final UserFavorite userFavorite: favorites){
            if(selectedFavorites.contains(userFavorite)){
                newFavorites.add(userFavorite);
            }
        }
        controller.getRequestController().postUserFavorites(newFavorites, new PostRequestCallBack<ResourcesListResource<UserFavorite>>() {
            @Override
            protected void requestResult(@Nullable final ResourcesListResource<UserFavorite> resourcesListResource, int responseCode, String responseErrorMessage) {
                // Only a null result together with response code -1 returns the page to
                // FAVORITES_SELECTED, where Next can be tapped again. Every other combination
                // moves on to showCampusGuide.
                if(resourcesListResource==null && responseCode == -1){
                    setStateOnUi(State.FAVORITES_SELECTED);
                } else {
                    showCampusGuide(true);
                }
            }
        });
    }

    /**
     * Shown when refreshUIImpl fails to fetch favorites. The dialog cannot be cancelled, so the
     * user must choose Skip (leave without saving) or Retry (fetch again through refreshUI).
     */
    private void showSaveErrorDialog(){
        final DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(controller.getMainActivity());
        builder.setCancelable(false);
        builder.setTitle(R.string.error_message_something_went_wrong);
        builder.setMessage(R.string.error_message_tap_retry_to_try_again);

        builder.setNegativeText(R.string.skip);
        builder.setNegativeAction(new Runnable() {
            @Override
            public void run() {
                showCampusGuide(false);
            }
        });

        builder.setPositiveButtonText(R.string.retry);
        builder.setPositiveAction(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });
        DialogUtils.show(builder);

    }


    /**
     * Rebuilds every row from scratch and skips favorites that have no campus link. Each row's
     * listener captures the selected flag from the time it was built. Re-running updateList after
     * every click keeps that snapshot and the row colours in step with selectedFavorites.
     */
    @UiThread
    private void updateList() {
        final int selectedBgColor = ThemeColors.getThemeColor(controller.getMainActivity());

        listAdapter.clear();
        for(final UserFavorite userFavorite : favorites){
            final CampusLink campusLink = userFavorite.getObjAsCampusLink();
            if(campusLink == null){
                continue;
            }

            final boolean selected = selectedFavorites.contains(userFavorite);

            final UIBlockListItemWithSelectableButton.Params displayParams = new UIBlockListItemWithSelectableButton.Params(controller.getMainActivity())
                    .setIconResId(getIconForLink(campusLink))
                    .setSelectedTextColor(0xFFFFFFFF) // always white for the text
                    .setUnselectedTextColor(DialogUtils.getColor(controller.getMainActivity(), R.color.gray))
                    .setSelectedBGColor(selectedBgColor)
                    .setUnselectedBGColor(unselectedBgColor)
                    .setSelected(selected)
                    .setButtonText(campusLink.name)
                    .setOnClickListener(new ClickAction(AnalyticsAction.ROW_SELECTION) {
                        @Override
                        public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
                            // Taps are ignored while a save is in flight.
                            if(state == State.FAVORITES_UPDATING){
                                return;
                            }
                            if(selected) {
                                selectedFavorites.remove(userFavorite);
                                // The state changes only when the selection empties or gains its
                                // first item. For example, going from two selected to one leaves
                                // FAVORITES_SELECTED as it is.
                                if(selectedFavorites.isEmpty()) {
                                    setStateOnUi(State.INITIAL);
                                }
                            } else {
                                selectedFavorites.add(userFavorite);
                                if(selectedFavorites.size()==1) {
                                    setStateOnUi(State.FAVORITES_SELECTED);
                                }
                            }
                            clickCallback.complete();
                            updateList();
                        }
                    });

            listAdapter.add(displayParams);
        }

        listAdapter.notifyDataSetChanged();
    }

    FavoritesPage(@NonNull MainView mainView) {
        super(mainView);
        favorites = new ArrayList<>();
        selectedFavorites = new HashSet<>();
        state = State.INITIAL;
        // The constructor sets up both empty collections and INITIAL, so the click handlers and
        // updateList never see null fields.
        unselectedBgColor = DialogUtils.getColor(controller.getMainActivity(), R.color.white );
    }

    @Override
    @NonNull
    PageTypes.OnboardingPageType getPageType() {
        return PageTypes.OnboardingPageType.FAVORITES;
    }

    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.ONBOARDING_USER_FAVORITES;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_onboarding_user_favorites;
    }

    @Override
    protected void initComponents(View v) {
        final ListView listView = v.findViewById(R.id.subpage_onboarding_user_favorites_listview);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        // Every position reports false from isItemEnabled, which leaves taps to the ClickAction
        // attached to each row in updateList.
        listAdapter = new BlockListAdapter(controller.getMainActivity(), UIBlockListItemWithSelectableButton.Params.class) {
            @Override
            protected boolean isItemEnabled(int position) {
                return false;
            }
        };
        listView.setAdapter(listAdapter);

        notNowButton = v.findViewById(R.id.subpage_onboarding_user_favorites_not_now_button);
        notNowButton.setOnClickListener(new ClickAction(AnalyticsAction.ONBOARDING_MAYBE_LATER_BUTTON) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                // Leaves without posting anything, so the server's favorites stay as they were.
                showCampusGuide(false);
                clickCallback.complete();
            }
        });

        progressBar = v.findViewById(R.id.subpage_onboarding_user_favorites_button_progressbar);

        nextButton = v.findViewById(R.id.subpage_onboarding_user_favorites_next_button);
        nextButton.setOnClickListener(new ClickAction(AnalyticsAction.WELCOME_SETUP_NEXT) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                // saveFavorites changes the state asynchronously, and the page moves on only after
                // the post's callback.
                saveFavorites();
                clickCallback.complete();
            }
        });
    }

    /**
     * Shows the wait view and fetches the user's favorites. When the result is null, onDone runs,
     * and the error dialog appears only if a user is still signed in. On success, the lists are
     * rebuilt on the UI thread.
     */
    @Override
    protected void refreshUIImpl(@NonNull Runnable onDone) {
        setWaitViewVisible(true);
        controller.getRequestController().getUserFavorites(true, new GetRequestCallBack<ResourcesListResource<UserFavorite>>() {
            @Override
            protected void requestResult(@Nullable final ResourcesListResource<UserFavorite> resource) {
                if(resource == null){
                    onDone.run();
                    if(controller.getUserSession().getCurrentUser() != null) {
                        showSaveErrorDialog();
                    }
                    return;
                }

                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The selection is cleared so that a refresh or retry starts with nothing
                        // selected, matching the INITIAL state applied below.
                        selectedFavorites.clear();
                        favorites.clear();
                        favorites.addAll(pickFavorites(resource.resourcesList));

                        // No matching favorites means there is nothing to show, so the page
                        // completes through showCampusGuide instead of rendering an empty list.
                        if(favorites.isEmpty()){
                            // nothing to pick from, skip this page
                            showCampusGuide(true);
                            return;
                        }
                        updateList();
                        // Applied directly because this code already runs on the UI thread; it
                        // also hides the wait view.
                        applyState(State.INITIAL);

                        onDone.run();
                    }
                });
            }
        });
    }

    @Override
    public void viewAdded() {
        super.viewAdded();
        // Favorites are fetched again each time the view is added.
        refreshUI();
    }
}
