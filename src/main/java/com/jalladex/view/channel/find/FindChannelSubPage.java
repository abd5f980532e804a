/*
 * Shows a searchable, paged list of channels grouped into public and private sections, and opens a
 * channel's page when a row is tapped. The base list page calls loadResources with a page number,
 * page size and filter text, and the search result comes back through the callback. Each returned
 * Channel becomes an image row in buildUIBParams. That row carries the Channel as its associated
 * object, which the section adapter reads back to pick a section, so the two methods must agree on
 * that object. The click handler is installed in initComponents after the base class has run its
 * own setup.
 */
package com.jalladex.view.channel.find;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemSelectionListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ListResultCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.section.SectionAdapter;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.search.ResourceListPage;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.uicomponents.UIBSectionAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

public class FindChannelSubPage extends ResourceListPage<Channel> {
    
    public FindChannelSubPage(@NonNull MainView mainView) {
        super(mainView, UIBListSectionTitle.Params.class, UIBImageRowItem.Params.class);
    }
    
    @Override
    protected int getViewType(@NonNull Channel resource) {
        // The image row: the second of the params classes given to the constructor.
        return 1;
    }
    
    @Override
    protected void loadResources(int page, int maxResultsPerPage, @NonNull String filterText, @NonNull final ListResultCallback<Channel> callback) {
        // Page, page size and filter text go straight to the search request, and its result, which
        // may be null, reaches the callback unchanged.
        controller.getRequestController().searchChannels(page, maxResultsPerPage, filterText, new GetRequestCallBack<ResourcesListResource<Channel>>() {
            
            @Override
            protected void requestResult(@Nullable ResourcesListResource<Channel> result) {
                callback.onResult(result);
            }
        });
    }
    
    @Override
    @Nullable
    protected SectionAdapter<AbstractUIBParams> createSectionAdapter() {
        return new UIBSectionAdapter<AbstractUIBParams>(controller.getActivity()) {
            
            @Override
            @NonNull
            public String getSectionKey(@Nullable AbstractUIBParams uiBlockParams) {
                // The associated object is the Channel set in buildUIBParams. A row with no
                // channel falls into the public section. A channel with member_approval_required
                // set to true goes under the private key.
                final Channel channel = (Channel) AbstractUIBParams.getAssociatedObject(uiBlockParams);
                if (channel != null) {
                    if (channel.member_approval_required) {
                        return "private";
                    }
                }
                return "public";
            }
            
            @Override
            @NonNull
            protected String getSectionTitle(@NonNull String sectionKey) {
                // Maps the two keys that getSectionKey can return to localized titles, and any
                // other key gets an empty title.
                if ("public".equals(sectionKey)) {
                    return controller.getActivity().getString(R.string.public_channels);
                }
                else if ("private".equals(sectionKey)) {
                    return controller.getActivity().getString(R.string.private_channels);
                }
                return "";
            }
        };
    }
    
    /* Basic Page implementation */
    
    @Override
    protected AbstractUIBParams buildUIBParams(@NonNull Channel channel) {
        // Attaching the channel as the associated object is what lets getSectionKey sort this row
        // into its section and lets the click listener receive the Channel.
        return new UIBImageRowItem.Params(controller.getActivity()).setImage(UserProfileNavigator.getChannelImage(channel)).setHasImageOutline(false).setTitle(channel.name).setDescription(channel.description).setAssociatedObject(channel);
    }
    
    @Override
    @NonNull
    public AnalyticsContext getAnalyticsCurrentContext() {
        return AnalyticsContext.FIND_A_CHANNEL;
    }
    
    @Override
    public String getPageUniqueID() {
        // Prefixing the base ID keeps this page's ID apart from other pages built on the same base
        // class.
        return "FindChannelSubPage" + super.getPageUniqueID();
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.find_a_channel;
    }
    
    @Override
    public void initComponents(View rootView) {
        super.initComponents(rootView);
        
        setResourceClickListener(new ItemSelectionListener<Channel>() {
            @Override
            public void onItemSelected(@Nullable Channel resource, @NonNull ClickCallback callback) {
                // A null selection is ignored, and its click callback is left uncompleted.
                if (resource == null) return;
                
                openPage(new ChannelSubPage(mainView, resource.id));
                // The click callback is completed only after the channel page has been opened.
                callback.complete();
            }
        });
        
    }
    
    
    
}
