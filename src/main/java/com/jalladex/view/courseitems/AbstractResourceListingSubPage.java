package com.jalladex.view.courseitems;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter2;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A common subpage containing a listing of resources of type T.
 * Resources link to a unique course identified by its id.
 *
 * @param <T> the type of resources that should be displayed
 */
public abstract class AbstractResourceListingSubPage<T extends AbstractResource> extends SubPage {
    
    /**
     * Course ids filtering the resources to display
     */
    @NonNull
    private final Set<Integer> filterIds;
    
    private RecyclerAdapter2 adapter;
    private UIBEmptyStateListFooter emptyFooter;

    protected AbstractResourceListingSubPage(final MainView mainview, @NonNull final Set<Integer> filterIds) {
        super(mainview);
        
        this.filterIds = filterIds;
    }
    
    @Override
    protected final int getLayoutID() {
        return R.layout.subpage_coures_items_listing;
    }
    
    @Override
    protected void initComponents(final View root) {
        // The view is expected to be an RERecyclerView; any other type throws ClassCastException.
        final RecyclerView main_listview = (RERecyclerView) root.findViewById(R.id.subpage_coures_items_listing_main_listview);
        
        // The empty-state footer is built once and stays hidden until a load returns no resources.
        this.emptyFooter = UIBlocksContainer.createUIBlock(
                controller.getMainActivity(),
                new UIBEmptyStateListFooter.Params(controller.getMainActivity())
                        .setHintTitleText(getHintTitleResId())
                        .setHintBodyText(getHintBodyResId())
                        .setIconImageResId(getEmptyIconResId()));
        this.emptyFooter.setVisible(false);
        
        this.adapter = new RecyclerAdapter2(controller.getMainActivity(), UIBMyEventsListItem.Params.class);
        // Added as a footer, so it appears after any listed items.
        this.adapter.addFooterView(this.emptyFooter.getInflatedView());
        
        main_listview.setAdapter(this.adapter);
        // The listener may be null, in which case selection notifies nobody.
        this.adapter.setItemSelectionListener(getItemTemplate());
    }
    
    /**
     * Fetches the array of resources wrapped inside a resource list object from the server
     *
     * @param courseIds filters the fetched resources to these course ids
     * @param callback  receives the fetched resources
     */
    protected abstract void fetchResources(@NonNull final Set<Integer> courseIds, GetRequestCallBack<ResourcesListResource<T>> callback);
    
    /**
     * @return The drawable resource id presented in case there are no resources to display
     */
    @DrawableRes
    protected abstract int getEmptyIconResId();
    
    /**
     * @return The string resource id presented as an empty list body hint
     */
    @StringRes
    protected abstract int getHintBodyResId();
    
    /**
     * @return The string resource id presented as an empty list title hint, if any, null if none
     */
    @Nullable
    @StringRes
    private Integer getHintTitleResId() {
        // Always null, so the empty state never shows a title hint.
        return null;
    }
    
    /**
     * @return The listener notified when a listed item is selected, or null if none
     */
    @Nullable
    protected abstract ItemSelectionListener<AbstractUIBParams> getItemTemplate();
    
    /**
     * @return The filtered course id of the provider resource
     */
    protected abstract int getCourseId(@NonNull final T resource);
    
    /**
     * @return The event id associated to the resource
     */
    protected abstract int getEventId(@NonNull final T resource);
    
    /**
     * @return The date text a resource should be presented with
     */
    protected abstract String getDateText(@NonNull final T resource);
    
    /**
     * @return The SLM user event corresponding to the provided resource
     */
    @Nullable
    protected UserEvent getUserEvent(@NonNull final ListingData<T> data, @NonNull final T resource) {
        // Returns null when the resource's event id is not among the loaded user events.
        return data.events.get(getEventId(resource));
    }
    
    /**
     * @return The title a resource should be presented with, based on all the resources in listingData
     */
    protected abstract String getTitleText(@NonNull final ListingData<T> listingData, @NonNull final T resource);
    
    /**
     * @return The course code a resource should be presented with, or an empty string if its course is unknown
     */
    @NonNull
    private String getCourseCode(@NonNull final ListingData<T> listingData, @NonNull final T resource) {
        final SchoolCourse course = listingData.courses.get(getCourseId(resource));
        // A course is missing when its request failed or its id is outside the filter set.
        return course == null ? "" : course.course_code;
    }
    
    /**
     * @param listingData the loaded resources
     */
    @UiThread
    private void displayResources(@NonNull final ListingData<T> listingData) {
        // Clearing first keeps repeated refreshes from duplicating items.
        this.adapter.clearItems();
        for (final T resource : listingData.resources) {
            final UIBMyEventsListItem.Params params = new UIBMyEventsListItem.Params(controller.getMainActivity());
            
            params.setAssociatedObject(resource);
            params.setCategoryText(getCourseCode(listingData, resource));
            params.setDateText(getDateText(resource));
            params.setTitleText(getTitleText(listingData, resource));
            
            this.adapter.addItem(params);
        }
        
        // The footer is shown only when no resource survived the course filter.
        this.emptyFooter.setVisible(listingData.resources.isEmpty());
        this.adapter.notifyDataSetChanged();
    }
    
    /**
     * Starts the requests for resources, courses and user events, and passes the combined result to the callback
     */
    private void loadResources(final ResultCallback2<ListingData<T>> callback) {
        final GetRequestCallBack<ResourcesListResource<T>> resourcesCallback = new GetRequestCallBack<>();
        final Integer singleCourseId;
        // With exactly one filtered course only that course is requested. With zero or several,
        // all courses are requested and filtered in ListingData. An empty set therefore matches
        // nothing.
        if (this.filterIds.size() == 1) {
            singleCourseId = this.filterIds.iterator().next();
        }
        else {
            singleCourseId = null;
        }
        // All requests are started before any wait, so they run concurrently.
        fetchResources(this.filterIds, resourcesCallback);
        
        //fetch only the filtered course if there is a single one, all courses otherwise
        final GetRequestCallBack<ResourcesListResource<SchoolCourse>> coursesCallback;
        final GetRequestCallBack<SchoolCourse> courseCallback;
        if (singleCourseId == null) {
            coursesCallback = new GetRequestCallBack<>();
            controller.getRequestController().getSchoolCourses(coursesCallback);
            courseCallback = null;
        }
        else {
            courseCallback = new GetRequestCallBack<>();
            controller.getRequestController().getSchoolCourse(singleCourseId, courseCallback);
            coursesCallback = null;
        }
        
        final GetRequestCallBack<ResourcesListResource<UserEvent>> eventsCallback = new GetRequestCallBack<>();
        controller.getRequestController().getUserEvents(eventsCallback);
        
        // The ListingData constructor blocks on each request, so it must run off the UI thread.
        controller.executeTask(new Runnable() {
            @Override
            public void run() {
                callback.result(new ListingData<T>(AbstractResourceListingSubPage.this, filterIds, resourcesCallback, courseCallback, coursesCallback, eventsCallback));
            }
        });
    }
    
    @Override
    protected void refreshUIImpl(@NonNull final Runnable onComplete) {
        setWaitViewVisible(true);
        loadResources(new ResultCallback2<ListingData<T>>() {
            @Override
            public void result(@NonNull final ListingData<T> listingData) {
                //display resources on the UI thread
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayResources(listingData);
                    }
                });
                
                onComplete.run();
                setWaitViewVisible(false);
            }
        });
    }
    
    /**
     * Every time the view is added, the list is reloaded from the server.
     */
    @Override
    public void viewAdded() {
        super.viewAdded();
        refreshUI();
    }
    
    /**
     * Data structure waiting for resource, courses and events objects and parsing them.
     */
    public static final class ListingData<T extends AbstractResource> {
        @NonNull final List<T> resources = new ArrayList<>();
        @NonNull final Map<Integer, SchoolCourse> courses = new HashMap<>();
        @NonNull final Map<Integer, UserEvent> events = new HashMap<>();
        
        /**
         * Waits for all request callbacks to return, and parses the resources, filtering them based on the ids set
         *
         * @param listingSubPage    the subpage providing the course id of each resource
         * @param ids               the course ids used to filter resources and courses
         * @param resourcesCallback wraps the corresponding get request resources (may be null)
         * @param courseCallback    wraps a single course (may be null)
         * @param coursesCallback   wraps an array of courses (may be null)
         * @param eventsCallback    wraps an array of user events, not limited to the ids set (may be null)
         */
        ListingData(
                @NonNull final AbstractResourceListingSubPage<T> listingSubPage,
                @NonNull final Set<Integer> ids,
                @Nullable final GetRequestCallBack<ResourcesListResource<T>> resourcesCallback,
                @Nullable final GetRequestCallBack<SchoolCourse> courseCallback,
                @Nullable final GetRequestCallBack<ResourcesListResource<SchoolCourse>> coursesCallback,
                @Nullable final GetRequestCallBack<ResourcesListResource<UserEvent>> eventsCallback) {
            
            //waiting for resources callback
            if (resourcesCallback != null) {
                // A failed request yields null, which leaves the list empty with no error shown.
                final ResourcesListResource<T> list = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(resourcesCallback.waitAndGetResult());
                if (list != null) {
                    for (final T resource : list.resourcesList) {
                        // Resources whose course id is outside the filter set are dropped.
                        if (!ids.contains(listingSubPage.getCourseId(resource))) {
                            continue;
                        }
                        this.resources.add(resource);
                    }
                }
            }

            //waiting for course callback
            final List<SchoolCourse> coursesList = new ArrayList<>();
            // loadResources always passes exactly one of the two course callbacks. Both are merged
            // here, so either path fills coursesList.
            if (courseCallback != null) {
                final SchoolCourse course = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(courseCallback.waitAndGetResult());
                if (course != null) {
                    coursesList.add(course);
                }
            }

            //waiting for courses callback
            if (coursesCallback != null) {
                final ResourcesListResource<SchoolCourse> list = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(coursesCallback.waitAndGetResult());
                if (list != null) {
                    coursesList.addAll(list.resourcesList);
                }
            }

            // Courses outside the filter set are dropped. For duplicate ids, the later course
            // replaces the earlier one.
            for (final SchoolCourse course : coursesList) {
                if (!ids.contains(course.id)) {
                    continue;
                }
                this.courses.put(course.id, course);
            }
            
            //waiting for user events callback
            if (eventsCallback != null) {
                final ResourcesListResource<UserEvent> userEventsList = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(eventsCallback.waitAndGetResult());
                if (userEventsList != null) {
                    for (final UserEvent userEvent : userEventsList.resourcesList) {
                        // Events are not filtered by course. For duplicate ids, the later event
                        // replaces the earlier one.
                        this.events.put(userEvent.id, userEvent);
                    }
                }
            }
        }
    }
}
