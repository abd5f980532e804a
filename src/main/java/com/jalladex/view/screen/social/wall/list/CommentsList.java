/*
 * Adapts one post and its comments to a list view: row 0 is the post and the rows after it are the
 * comments, in order. loadContent redraws the post row and fetches page 1 through the subclass's
 * loadItems. When getView draws the last row, it fetches the next page, as long as the previous
 * page came back full. Results merge on the UI thread and reach the page through the helper's
 * notifyDataSetChanged. The constructor tags the list container with the list so CommentComposer
 * can find and reload it after a post.
 */
package com.jalladex.view.screen.social.wall.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;

import java.util.ArrayList;
import java.util.List;

import app.ui.controller.AppController;

/**
 * A post (first row) and its comments, loaded page by page as the list is scrolled to its end.
 *
 * @param <T> the comment type
 * @param <P> the post type
 */
public abstract class CommentsList<T extends WallPost, P extends WallPost> extends BaseAdapter {
	
	public static final int PAGE_SIZE = 50;
	
	protected final MainView mainView;
	protected final BasePage page;
	protected final AppController controller;
	protected final CommentsListHelper helper;
	protected final P thread;
	@Nullable
	protected final Integer groupId;
	
	private final List<T> comments = new ArrayList<>();
	/**
	 * The highest page merged so far; 0 until page 1 has arrived, which keeps getView from paging
	 * before the first load.
	 */
	private int loadedPages = 0;
	/**
	 * Set while one page request is out; loadPage ignores any call made meanwhile, including a
	 * reload.
	 */
	private boolean loading = false;
	/**
	 * Whether the last page came back full; a failure sets it false until a later load succeeds.
	 */
	private boolean hasMore = true;
	
	protected CommentsList(@NonNull MainView mainView, @NonNull BasePage page, @NonNull PullToRefreshListViewContainer listContainer, @NonNull CommentsListHelper helper,
			@NonNull P thread, @Nullable Integer groupId) {
		this.mainView = mainView;
		this.page = page;
		this.controller = mainView.getAppController();
		this.helper = helper;
		this.thread = thread;
		this.groupId = groupId;
		listContainer.setTag(R.id.comments_list_tag, this);
	}
	
	/**
	 * The id the comments of the post are listed under.
	 */
	protected abstract int getThreadId(@NonNull P thread);
	
	/**
	 * Loads comment page cid (from 1) of thread tid. done_callback gets the comments, or null on
	 * failure; then source_success or source_fail runs.
	 */
	protected abstract void loadItems(int cid, int tid, Runnable source_success, Runnable source_fail, ResultCallback<List<T>> done_callback);
	
	/**
	 * Reloads the comments from the first page.
	 */
	public void loadContent() {
		refreshThread(new Runnable() {
			@Override
			public void run() {
				loadPage(1);
			}
		});
	}
	
	/**
	 * The post row is redrawn, then refresh_thread runs.
	 */
	public void refreshThread(Runnable refresh_thread) {
		changed();
		refresh_thread.run();
	}
	
	private void loadPage(final int pageNumber) {
		if (loading) {
			return;
		}
		loading = true;
		// Filled by loadItems' done_callback, which runs before the success runnable reads it.
		final List<T> loaded = new ArrayList<>();
		Runnable success = new Runnable() {
			@Override
			public void run() {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Page 1 replaces the list only when it arrives, so the old comments stay
						// on screen while it loads.
						if (pageNumber == 1) {
							comments.clear();
						}
						comments.addAll(loaded);
						loadedPages = pageNumber;
						// A full page means more may follow: 50 comments keep paging on, while 49
						// end it.
						hasMore = loaded.size() >= PAGE_SIZE;
						loading = false;
						changed();
					}
				});
			}
		};
		Runnable fail = new Runnable() {
			@Override
			public void run() {
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loading = false;
						hasMore = false;
						changed();
					}
				});
			}
		};
		loadItems(pageNumber, getThreadId(thread), success, fail, new ResultCallback<List<T>>() {
			@Override
			public void result(@Nullable List<T> result) {
				if (result != null) {
					loaded.addAll(result);
				}
			}
		});
	}
	
	private void changed() {
		// Posted to the UI thread so callers on any thread can use it.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				helper.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public int getCount() {
		// One row for the post plus one per comment, so the count is 1 even with no comments.
		return 1 + comments.size();
	}
	
	@Override
	public WallPost getItem(int position) {
		return position == 0 ? thread : comments.get(position - 1);
	}
	
	@Override
	public long getItemId(int position) {
		return getItem(position).id;
	}
	
	/** The layouts of the view types: the post and a comment, each with one picture or several. */
	private static final int[] LAYOUTS = { R.layout.component_wallpost, R.layout.component_wallpost_multi_images, R.layout.component_post_comment,
			R.layout.component_post_comment_multi_images };
	
	@Override
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}
	
	@Override
	public int getItemViewType(int position) {
		List<String> imageUrls = getItem(position).image_urls;
		// The post gives 0 and a comment 2, plus 1 for more than one picture: a comment with three
		// pictures is type 3, the multi-picture comment layout.
		return (position == 0 ? 0 : 2) + (imageUrls != null && imageUrls.size() > 1 ? 1 : 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row comments.size() is the last row; drawing it after page 1 brought 50 comments asks
		// for page 2.
		if (position == comments.size() && hasMore && !loading && loadedPages > 0) {
			loadPage(loadedPages + 1);
		}
		// A recycled row comes from the same view type, so its layout already matches the item.
		View row = convertView != null ? convertView
				: controller.getActivity().getLayoutInflater().inflate(LAYOUTS[getItemViewType(position)], parent, false);
		bindRow(row, getItem(position));
		return row;
	}
	
	private void bindRow(@NonNull View row, @NonNull final WallPost post) {
		// Likes, counts and the post menu belong to the feed rows; here only the content shows.
		for (int id : new int[] { R.id.component_wallpost_bottom_buttons_container, R.id.component_wallpost_like_and_comment_count_container,
				R.id.component_wallpost_more_button, R.id.component_wallpost_links_preview, R.id.component_wallpost_user_profile_image_badge }) {
			// Not every layout has every part, so a missing one is skipped.
			View part = row.findViewById(id);
			if (part != null) {
				part.setVisibility(View.GONE);
			}
		}
		((TextView) row.findViewById(R.id.component_wallpost_user_name_text)).setText(post.user_name);
		TextView message = row.findViewById(R.id.component_wallpost_message_content_text);
		message.setText(post.message);
		// An empty message hides the text view so the row closes up.
		message.setVisibility(StringUtils.isNullOrEmpty(post.message) ? View.GONE : View.VISIBLE);
		((TextView) row.findViewById(R.id.component_wallpost_post_date_text)).setText(
				RETimeFormatter.pastMessageTimeToString(controller.getActivity(), RETimeFormatter.Timestamp.fromEpochSeconds(post.added_time)));
		WebRoundImageView avatar = row.findViewById(R.id.component_wallpost_user_profile_image);
		avatar.setBitmapUrl(post.user_avatar_url);
		row.findViewById(R.id.component_wallpost_user_profile_picture_and_text_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.openAuthor(post.user_id);
			}
		});
		// The single-picture layout uses only the first picture; null hides the image container.
		final String imageUrl = post.image_urls == null || post.image_urls.isEmpty() ? null : post.image_urls.get(0);
		View imageContainer = row.findViewById(R.id.component_wallpost_message_image_container);
		imageContainer.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
		WebImageView image = row.findViewById(R.id.component_wallpost_message_image);
		final REViewPagerWrapper images = row.findViewById(R.id.component_wallpost_message_images);
		// The single-picture layout has the image view and the multi-picture one has the pager, so
		// which view exists picks the branch.
		if (image != null) {
			image.setBitmapUrl(imageUrl);
		} else {
			images.removeAllPages();
			for (String url : post.image_urls) {
				WebImageView page = new WebImageView(controller.getActivity());
				page.setBitmapUrl(url);
				images.addPage(page);
			}
		}
		imageContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a pager, the picture on its current page opens; otherwise the single first
				// picture does.
				helper.openImage(images == null ? imageUrl : post.image_urls.get(images.getCurrentPageByIndex()));
			}
		});
	}
}
