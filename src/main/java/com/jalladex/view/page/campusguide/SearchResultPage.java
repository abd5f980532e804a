/*
 * Backs the global search overlay with typed search results. Each query goes to the request
 * controller's search call, and the returned list is handed back through the result callback for
 * the base class to show. Each row is built from the result's name, its description, a localized
 * type label chosen by obj_type (and by category for stores and points of interest), and either
 * the result's own image URL or a placeholder drawable picked by similar type rules. Selecting a
 * row branches on obj_type: some types open a page straight from the result id, while others first
 * fetch the full resource and open a page only when the fetch returns an object, showing an API
 * error for the status code otherwise.
 */
package com.jalladex.view.page.campusguide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources;

import com.oohlala.uclasol.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusWallComment;
import com.jalladex.studentlifemobileapi.resource.CampusWallThread;
import com.jalladex.studentlifemobileapi.resource.Event;
import com.jalladex.studentlifemobileapi.resource.JobListing;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.Search;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsSubPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsSubPage;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsSubPage;
import com.jalladex.view.page.community.wall.comments.WallPostParams;
import com.jalladex.view.campuslinks.CampusLinksPage;
import com.jalladex.view.campusmap.CampusPoiPage;
import com.jalladex.view.campusmap.PoiRequestParams;
import com.jalladex.view.directory.CampusServicePage;
import com.jalladex.view.campusevents.EventDetailsPage;
import com.jalladex.view.pages.jobs.JobListingPage;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.articles.ArticleDetailSubPage;
import com.jalladex.view.search.SearchOverlayPage;
import com.jalladex.view.store.info.StorePage;

import java.util.List;

public class SearchResultPage extends SearchOverlayPage<Search> {

    protected SearchResultPage(MainView mainView) {
        super(mainView);
    }

    @Override
    protected String getPrimaryText(@NonNull Search result) {
        return result.name;
    }

    @Override
    protected int getResourceId(@NonNull Search result) {
        return result.id;
    }

    @Nullable
    @Override
    protected String getNoResultsMessage() {
        // The label is looked up from the activity's resources on every call, so it follows the
        // current locale.
        return controller.getActivity().getString(R.string.no_search_results);
    }

    @Override
    protected boolean matchesFilter(int userId, Search result) {
        // Null entries are dropped from the list rather than shown as empty rows.
        if (result == null) {
            return false;
        }
        // A "user" result whose id equals the passed userId is excluded; every other result
        // passes, including other users. The constant is on the left of equals, so a null obj_type
        // fails this test instead of throwing.
        if ("user".equals(result.obj_type) && result.id == userId) {
            return false;
        }

        return true;
    }

    @Override
    @NonNull
    protected String getSearchHint() {
        return controller.getActivity().getString(R.string.search);
    }

    @NonNull
    @Override
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.GLOBAL_SEARCH;
    }

    @Override
    protected void onItemSelected(@NonNull Search result) {

        // An obj_type that matches none of the branches below does nothing, so tapping that row
        // has no effect.
        if (result.obj_type.equals("campus_service")) {
            openPage(new CampusServicePage(mainView, result.id));

        } else if (result.obj_type.equals("event")) {
            // The event is fetched only to check that it exists. The details page is built from
            // the search result's id, not from the fetched object. A null fetch result shows the
            // API error for its status code instead.
            GetRequestCallBack<Event> callback = new GetRequestCallBack<Event>() {

                @Override
                protected void requestResult(@Nullable Event _event, int status_code, String message) {
                    if (_event == null) {
                        controller.showApiError(status_code);

                    } else {
                        openPage(new EventDetailsPage(mainView, result.id));
                    }
                }
            };
            controller.getRequestController().getEvent(result.id, callback);
            callback.waitForRequestCompletion();

        } else if (result.obj_type.equals("job_listing")) {
            // Unlike the event branch, the job page is built from the fetched listing object
            // itself, so the fetch supplies the page's data.
            GetRequestCallBack<JobListing> callback = new GetRequestCallBack<JobListing>() {

                @Override
                protected void requestResult(@Nullable JobListing _job_listing, int status_code, String message) {
                    if (_job_listing == null) {
                        controller.showApiError(status_code);

                    } else {
                        openPage(new JobListingPage(mainView, _job_listing));
                    }
                }
            };
            controller.getRequestController().getJobListing(result.id, callback);
            callback.waitForRequestCompletion();

        } else if (result.obj_type.equals("campus_link")) {
            // A fetched link is opened through CampusLinksPage.openLink rather than by pushing a
            // page through openPage.
            GetRequestCallBack<CampusLink> callback = new GetRequestCallBack<CampusLink>() {

                @Override
                protected void requestResult(@Nullable CampusLink _campus_link, int status_code, String message) {
                    if (_campus_link == null) {
                        controller.showApiError(status_code);

                    } else {
                        CampusLinksPage.openLink(mainView, _campus_link);
                    }
                }
            };
            controller.getRequestController().getCampusLink(result.id, callback);
            callback.waitForRequestCompletion();

        } else if (result.obj_type.equals("store")) {
            // Stores and points of interest skip any fetch and use mainView.showPage instead of
            // openPage, so the target page loads its own data from the id.
            mainView.showPage(new StorePage(mainView, result.id));

        } else if (result.obj_type.equals("campus_poi")) {
            // The point-of-interest page takes its id wrapped in PoiRequestParams rather than as a
            // bare int.
            PoiRequestParams params = new PoiRequestParams();
            params.setPoiId(result.id);
            mainView.showPage(new CampusPoiPage(mainView, params));

        } else if (result.obj_type.equals("user")) {
            UserProfileNavigator.openProfile(mainView, result.id);

        } else if (result.obj_type.equals("campus_thread")) {
            // The callback parameter is also named result and shadows the outer Search result.
            // Inside requestResult, result.id is the fetched thread's id; outside it, result.id is
            // the search result's id.
            GetRequestCallBack<CampusWallThread> callback = new GetRequestCallBack<CampusWallThread>() {

                @Override
                protected void requestResult(@Nullable CampusWallThread result, int status_code, String message) {
                    if (result == null) {
                        controller.showApiError(status_code);
                    } else {
                        openPage(new CampusWallCommentsSubPage(mainView, result.id));
                    }
                }
            };
            controller.getRequestController().getCampusWallThread(result.id, callback);
            callback.waitForRequestCompletion();

        } else if (result.obj_type.equals("campus_comment")) {
            // A comment hit opens its parent thread's page, using the fetched comment's
            // campus_thread_id together with the comment's own id. The search result alone does
            // not carry the thread id, which is why this branch must fetch first.
            GetRequestCallBack<CampusWallComment> callback = new GetRequestCallBack<CampusWallComment>() {

                @Override
                protected void requestResult(@Nullable CampusWallComment result, int status_code, String message) {
                    if (result == null) {
                        controller.showApiError(status_code);
                    } else {
                        openPage(new CampusWallCommentsSubPage(mainView, result.campus_thread_id, result.id));
                    }
                }
            };
            controller.getRequestController().getCampusWallComment(result.id, callback);
            callback.waitForRequestCompletion();

        } else if (result.obj_type.equals("group_thread")) {
            GetRequestCallBack<SocialGroupThread> callback = new GetRequestCallBack<SocialGroupThread>() {

                @Override
                protected void requestResult(@Nullable SocialGroupThread result, int status_code, String message) {
                    if (result == null) {
                        controller.showApiError(status_code);
                    } else {
                        openPage(new SocialGroupCommentsSubPage(mainView, result.id));
                    }
                }
            };
            controller.getRequestController().getSocialGroupThread(result.id, callback);
            callback.waitForRequestCompletion();

        } else if (result.obj_type.equals("group_comment")) {
            // This mirrors the campus-comment branch for group comments: the thread page is keyed
            // by the fetched group_thread_id plus the comment id.
            GetRequestCallBack<SocialGroupComment> callback = new GetRequestCallBack<SocialGroupComment>() {

                @Override
                protected void requestResult(@Nullable SocialGroupComment result, int status_code, String message) {
                    if (result == null) {
                        controller.showApiError(status_code);
                    } else {
                        openPage(new SocialGroupCommentsSubPage(mainView, result.group_thread_id, result.id));
                    }
                }
            };
            controller.getRequestController().getSocialGroupComment(result.id, callback);
            callback.waitForRequestCompletion();

        } else if (result.obj_type.equals("channel_top_level_post")) {
            // Channel posts open without any fetch. The page parameters come from WallPostParams
            // built from the search id.
            openPage(new ChannelPostCommentsSubPage(mainView, WallPostParams.forPost(result.id)));

        } else if (result.obj_type.equals("channel_sub_level_post")) {
            openPage(new ChannelPostCommentsSubPage(mainView, WallPostParams.forComment(result.id, result.id)));

        } else if (result.obj_type.equals("resource")) {
            openPage(new ArticleDetailSubPage(mainView, result.id));
        }
    }

    @Override
    protected void search(String lastTypedQuery, final ResultCallback<List<Search>> callback) {
        // This callback overrides the one-argument requestResult, unlike the fetch callbacks
        // above, which use the three-argument form with a status code.
        controller.getRequestController().search(lastTypedQuery, new GetRequestCallBack<ResourcesListResource<Search>>() {

            @Override
            protected void requestResult(ResourcesListResource<Search> result) {
                // A null list resource is passed on as a null list, so the base class receives
                // null rather than an empty list.
                if (result == null) {
                    callback.result(null);
                } else {
                    callback.result(result.resourcesList);
                }
            }
        });
    }

    @Override
    protected String getCodeText(@NonNull Search result) {
        // The value -1 marks "no label chosen" and maps to an empty string on return. This way, an
        // unknown obj_type never reaches getString with an invalid id.
        int resId = -1;

        if (result.obj_type.equals("campus_service")) {
            resId = R.string.search_result_type_campus_service;

        } else if (result.obj_type.equals("event")) {
            resId = R.string.search_result_type_event;

        } else if (result.obj_type.equals("job_listing")) {
            resId = R.string.search_result_type_job_opportunity;

        } else if (result.obj_type.equals("campus_link")) {
            resId = R.string.search_result_type_link;

        } else if (result.obj_type.equals("store")) {
            // Store labels depend on category. For example, category -1 gives the campus-club
            // label, 16 gives the athletics-club label, and any other value, such as 5, gives the
            // plain store label.
            if (result.category == -1) {
                resId = R.string.search_result_type_campus_club;
            } else if (result.category == 16) {
                resId = R.string.search_result_type_athletics_club;
            } else {
                resId = R.string.search_result_type_store;
            }

        } else if (result.obj_type.equals("campus_poi")) {
            // For points of interest, category 3 gives the bus-route label and every other
            // category gives the location label.
            if (result.category == 3) {
                resId = R.string.search_result_type_bus_route;
            } else {
                resId = R.string.search_result_type_location;
            }

        } else if (result.obj_type.equals("user")) {
            resId = R.string.search_result_type_profile;

        } else if (result.obj_type.equals("campus_thread")
                || result.obj_type.equals("group_thread")
                || result.obj_type.equals("channel_top_level_post")) {
            resId = R.string.search_result_type_wall_post;

        } else if (result.obj_type.equals("campus_comment")
                || result.obj_type.equals("group_comment")
                || result.obj_type.equals("channel_sub_level_post")) {
            resId = R.string.search_result_type_wall_post_comment;

        } else if (result.obj_type.equals("resource")) {
            resId = R.string.search_result_type_resource;
        }

        return resId == -1 ? "" : controller.getActivity().getString(resId);
    }

    @Override
    protected String getDetailText(@NonNull Search result) {
        return result.description;
    }

    @Override
    protected String getRowLabel(@NonNull Search result) {
        // If img_url is empty, the row falls back to a drawable URL for a type-specific
        // placeholder. For example, an event with no image gets the event hint drawable's URL, and
        // a result of unknown type gets the generic placeholder's URL.
        return StringUtils.isEmpty(result.img_url) ? ImageSources.drawableUrl(getPlaceholderIcon(result))
                : result.img_url;
    }

    /**
     * The method starts from the generic placeholder and returns it for a null search, a null
     * obj_type or any unmatched type. It compares with the constant first, so a null obj_type does
     * not throw. There is no campus_poi branch, so point-of-interest results keep the generic
     * icon. Resource results share the link icon.
     */
    private static int getPlaceholderIcon(Search search) {
        int resId = R.drawable.ic_search_result_placeholder;

        if (search == null) {
            return resId;
        }

        if ("campus_service".equals(search.obj_type)) {
            resId = R.drawable.ic_search_result_placeholder_hint_service;

        } else if ("event".equals(search.obj_type)) {
            resId = R.drawable.ic_search_result_placeholder_hint_event;

        } else if ("job_listing".equals(search.obj_type)) {
            resId = R.drawable.ic_search_result_placeholder_hint_job;

        } else if ("campus_link".equals(search.obj_type) || "resource".equals(search.obj_type)) {
            resId = R.drawable.ic_search_result_placeholder_hint_link;

        } else if ("store".equals(search.obj_type)) {
            // The category values -1 and 16 split stores the same way getCodeText does, so a row's
            // label and its placeholder icon agree.
            if (search.category == -1) {
                resId = R.drawable.ic_search_result_placeholder_hint_campus_club;
            } else if (search.category == 16) {
                resId = R.drawable.ic_search_result_placeholder_hint_athletics_club;
            } else {
                resId = R.drawable.ic_search_result_placeholder_hint_store;
            }

        } else if ("user".equals(search.obj_type)) {
            resId = R.drawable.ic_search_result_placeholder_hint_user;

        } else if ("campus_thread".equals(search.obj_type)
                || "campus_comment".equals(search.obj_type)
                || "group_thread".equals(search.obj_type)
                || "group_comment".equals(search.obj_type)
                || "channel_top_level_post".equals(search.obj_type)
                || "channel_sub_level_post".equals(search.obj_type)) {
            resId = R.drawable.ic_search_result_placeholder_hint_post;
        }

        return resId;
    }

}
