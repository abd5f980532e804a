/*
 * Shows one channel. initComponents wires the post list, requests the channel for the title and
 * description, and calls refreshUI; refreshUIImpl loads the first page of posts into an
 * ArrayAdapter and replaces its contents on the UI thread. A missing channel closes the page with
 * 404.
 */
package com.jalladex.view.channel.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelPost;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsSubPage;
import com.jalladex.view.page.community.wall.comments.WallPostParams;

import java.util.ArrayList;

/**
 * One channel: its name and description, then its posts, newest first. Tapping a post opens it
 * with its comments.
 */
public class ChannelSubPage extends SubPage {
	
	/**
	 * At most 50 posts appear, because only page 1 is ever requested.
	 */
	static final int PAGE_SIZE = 50;
	
	private final int channelId;
	private TextView descriptionText;
	private View emptyView;
	private ArrayAdapter<ChannelPost> adapter;
	
	public ChannelSubPage(@NonNull MainView mainView, int channelId) {
		super(mainView);
		this.channelId = channelId;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CHANNEL;
	}
	
	@Override
	protected Integer getLogEventPageViewedExtraId() {
		return channelId;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_channel;
	}
	
	@Override
	public String getPageUniqueID() {
		// The channel id is appended so pages for different channels get different ids.
		return super.getPageUniqueID() + channelId;
	}
	
	@Override
	protected int getTitleStringResId() {
		// The title shows the loading text until the channel request returns and sets the
		// channel's name.
		return R.string.loading;
	}
	
	/**
	 * The search button finds other channels.
	 */
	@Override
	protected void actionSearchButton(@NonNull ClickCallback callback) {
		openPage(new FindChannelSubPage(mainView));
		callback.complete();
	}
	
	@Override
	protected void initComponents(View v) {
		descriptionText = v.findViewById(R.id.subpage_channel_description_textview);
		emptyView = v.findViewById(R.id.subpage_channel_empty_textview);
		ListView listView = v.findViewById(R.id.subpage_channel_listview);
		// simple_list_item_2 with text1 as the field id lets the base adapter inflate the row;
		// getView then writes the author name over text1 and puts the message in text2.
		adapter = new ArrayAdapter<ChannelPost>(controller.getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<ChannelPost>()) {
			@NonNull
			@Override
			public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				ChannelPost post = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(post.user_name);
				((TextView) row.findViewById(android.R.id.text2)).setText(post.message);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				// The post at the tapped position is opened by its id on the comments page.
				openPage(new ChannelPostCommentsSubPage(mainView, WallPostParams.forPost(adapter.getItem(position).id)));
			}
		});
		controller.getRequestController().getChannel(channelId, new GetRequestCallBack<Channel>() {
			@Override
			protected void requestResult(@Nullable final Channel channel) {
				if (channel == null) {
					// A null channel closes the page with a 404 code, so the loading title never
					// stays up.
					closeSubPageWithHttpErrorCode(404);
					return;
				}
				setTitleComponentText(channel.name);
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						descriptionText.setText(channel.description);
					}
				});
			}
		});
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable runAfter) {
		// The wait view is shown before the request and hidden in the result handler, whether the
		// request worked or failed.
		setWaitViewVisible(true);
		controller.getRequestController().getChannelPosts(channelId, 1, PAGE_SIZE, new GetRequestCallBack<ResourcesListResource<ChannelPost>>() {
			@Override
			protected void requestResult(@Nullable final ResourcesListResource<ChannelPost> result) {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setWaitViewVisible(false);
						// A failed request keeps the posts already shown; a successful one
						// replaces them all, so repeated refreshes never duplicate posts.
						if (result != null) {
							adapter.clear();
							adapter.addAll(result.resourcesList);
						}
						// The empty text depends on what the adapter holds, so it also shows after
						// a failed first load.
						emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
						// runAfter runs on every outcome, so the caller's refresh always finishes.
						runAfter.run();
					}
				});
			}
		});
	}
}
