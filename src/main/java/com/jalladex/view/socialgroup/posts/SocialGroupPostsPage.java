/*
 * Shows a social group's posts in a pull-to-refresh list, with an optional anchor post at the top
 * and a reply box for posting under it. bindViews creates the adapter, whose loadPage puts the
 * anchor first and fills the rest through the subclass's fetchPage. A reply is shown at once as a
 * pending row, sent through the source's repository, then swapped for the returned post or rolled
 * back in handlePostResult. Thread rows can expand their children in place; the
 * displaying/fetching maps and addedCount carry that state across adapter rows. After a successful
 * reply, the weak handler triggers a delayed refresh, which refreshIfStale throttles.
 */
package com.jalladex.view.socialgroup.posts;

import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.WallComment;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.ErrorResult;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.uicomponents.UIBAdapter;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupCommentHTML;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupCommentRaw;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupThreadHTML;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupThreadRaw;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * P is the anchor type, B a post bean and C a child (reply) type; subclasses supply row building
 * and paging, and may override the child hooks, which by default return null or no children.
 */
public abstract class SocialGroupPostsPage<P, B, C> {
	
	@NonNull final AppController host;
	@NonNull final BasePage parent;
	@Nullable final P anchor;
	@NonNull final PostsSource<P, B> source;
	
	/**
	 * Keyed by thread or comment id; only a stored TRUE counts, so a missing key means false.
	 */
	@NonNull final Map<Integer, Boolean> fetchingChildren = new HashMap<>();
	/**
	 * An id is present while its children are expanded; removeCollapsedChildren and insertChildren
	 * both check it.
	 */
	@NonNull final Map<Integer, Boolean> displayingChildren = new HashMap<>();
	/**
	 * Number of rows inserted locally (children, replies under a thread) that the server paging
	 * did not return; getLoadedCount subtracts it so the next page offset is not pushed forward.
	 */
	private int addedCount = 0;
	/**
	 * The locally built reply shown while the request is in flight; handlePostResult finds its row
	 * by reference identity, not by id.
	 */
	@Nullable private B pendingPost;
	/**
	 * The post returned by the last successful reply, passed to buildParams so later pages can
	 * render it.
	 */
	@Nullable private B fallbackPost;
	/**
	 * True while the reply box is open; comment rows below the first are grayed out meanwhile.
	 */
	private boolean replyActive = false;
	/**
	 * Time in milliseconds of the last successful reply; -1 means none, which never blocks a
	 * refresh.
	 */
	private long lastReplyTime = -1;
	@NonNull private final PostsHandler handler;
	
	/**
	 * These views and the adapter stay null until bindViews runs, so every method touching them
	 * needs bindViews called first.
	 */
	private PullToRefreshListViewContainer listContainer;
	private EditText replyEditText;
	private View replyTextButton;
	private View replyButton;
	UIBAdapter adapter;
	
	SocialGroupPostsPage(@NonNull final AppController host, @NonNull final BasePage parent, @Nullable final P anchor, @NonNull final PostsMode mode) {
		this.host = host;
		this.parent = parent;
		this.anchor = anchor;
		// createSource runs inside the constructor, so an override sees the subclass's own fields
		// still unassigned.
		this.source = createSource(mode);
		handler = new PostsHandler(this);
	}
	
	@NonNull
	PostsSource<P, B> createSource(@NonNull final PostsMode mode) {
		return new PostsSource<>(mode);
	}
	
	@Nullable
	protected abstract AbstractUIBSocialPost.Params buildAnchorParams(@NonNull final P anchor);
	
	@NonNull
	protected abstract AbstractUIBSocialPost.Params buildParams(@NonNull final B post, @Nullable final B pendingPost, @Nullable final B fallbackPost);
	
	protected abstract int countChildren(@NonNull final B post);
	
	/**
	 * Returning null means the child produces no row; insertChildren and updateComment then skip
	 * it.
	 */
	@Nullable
	AbstractUIBSocialPost.Params toPostParams(@NonNull final C child) { return null; }
	
	@Nullable
	Integer getParamsId(final AbstractUIBSocialPost.Params params) { return null; }
	
	/**
	 * A non-null result marks the row as a child belonging to that thread, which
	 * removeCollapsedChildren relies on.
	 */
	@Nullable
	Integer getThreadId(@Nullable final AbstractUIBSocialPost.Params params) { return null; }
	
	@Nullable
	Integer getCommentId(@NonNull final C child) { return null; }
	
	/**
	 * Mutates the counter inside the params and returns the same object; rows of any other type
	 * pass through unchanged.
	 */
	@NonNull
	private AbstractUIBSocialPost.Params incrementCommentCount(@NonNull final AbstractUIBSocialPost.Params params) {
		if(params instanceof AbstractUIBSocialGroupThread.Params) {
			((AbstractUIBSocialGroupThread.Params)params).socialGroupThread.comment_count++;
		}else if(params instanceof AbstractUIBSocialGroupComment.Params) {
			final WallComment comment = ((AbstractUIBSocialGroupComment.Params)params).feedPostComment;
			if(comment instanceof SocialGroupComment) {
				final SocialGroupComment socialGroupComment = (SocialGroupComment)comment;
				socialGroupComment.sub_comment_count++;
			}
		}
		return params;
	}
	
	@UiThread
	final void removeCollapsedChildren() {
		// Walks backwards so removing a row does not shift the indexes still to be visited.
		for(int i = adapter.getCount()-1; i >= 0; i--) {
			final AbstractUIBParams params = adapter.getItem(i);
			final Integer threadId = getThreadId((AbstractUIBSocialPost.Params)params);
			// Removes every child row whose thread is no longer in displayingChildren, and lowers
			// addedCount to match.
			if(threadId != null && !Boolean.TRUE.equals(displayingChildren.get(threadId))) {
				adapter.remove(params);
				--addedCount;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Inserts the children directly below the row whose getParamsId equals threadId; if that row
	 * is not in the list, nothing changes.
	 */
	@UiThread
	private void insertChildren(final int threadId, @NonNull final List<C> children) {
		int idx = -1;
		final int n = adapter.getCount();
		for(int i = 0; i < n; i++) {
			final AbstractUIBSocialPost.Params params = (AbstractUIBSocialPost.Params)adapter.getItem(i);
			final Integer paramsId = getParamsId(params);
			if(paramsId != null && paramsId.equals(threadId)) {
				idx = i+1;
				break;
			}
		}
		if(idx < 0) {
			return;
		}
		// Inserting in reverse at one fixed index keeps the original order: for children a, b, c
		// and the parent at 3, c, b, a each go to 4, leaving a at 4, b at 5, c at 6.
		for(int i = children.size()-1; i >= 0; i--) {
			final AbstractUIBSocialPost.Params child = toPostParams(children.get(i));
			if(child != null) {
				adapter.insert(child, idx);
				addedCount++;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows the children (replies) of the thread under its row, or hides them when they show.
	 */
	@UiThread
	final void toggleChildren(@NonNull final B post, final int threadId) {
		// remove returns the old value, so one call both tests whether the thread was expanded and
		// clears it.
		if (Boolean.TRUE.equals(displayingChildren.remove(threadId))) {
			removeCollapsedChildren();
			return;
		}
		// Marked before the fetch, so a second toggle during the fetch collapses it and the check
		// in the callback then drops the late result.
		displayingChildren.put(threadId, true);
		fetchChildren(post, new ResultCallback<List<C>>() {
			
			@Override
			public void result(@Nullable final List<C> children) {
				host.getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A null list or a thread collapsed meanwhile leaves the list untouched.
						if(children != null && Boolean.TRUE.equals(displayingChildren.get(threadId))) {
							insertChildren(threadId, children);
						}
					}
				});
			}
		});
	}
	
	@UiThread
	private void handlePostResult(@Nullable final B newPost, @Nullable final UIBEmptyStateListFooter.Params footer, final int code, @NonNull final String text) {
		int idx = -1;
		final int n = adapter.getCount();
		for(int i = 0; i < n; i++) {
			final AbstractUIBParams item = adapter.getItem(i);
			if(item instanceof AbstractUIBSocialGroupComment.Params) {
				final AbstractUIBSocialGroupComment.Params commentParams = (AbstractUIBSocialGroupComment.Params)item;
				final WallComment comment = commentParams.feedPostComment;
				// Matched by identity, so only the placeholder object inserted by submitReply is
				// removed; idx keeps its position for the replacement.
				if(pendingPost == comment) {
					adapter.remove(item);
					adapter.notifyDataSetChanged();
					idx = i;
					break;
				}
			}
		}
		if(code == 200 || code == 201) {
			// The real post replaces the placeholder only when the placeholder was found below row
			// 0; otherwise the whole list is reloaded.
			if(pendingPost != null && idx > 0) {
				if(newPost != null) {
					fallbackPost = newPost;
					lastReplyTime = System.currentTimeMillis();
					adapter.insertAt(buildParams(newPost, null, fallbackPost), idx);
					adapter.notifyDataSetChanged();
					// Sends the handler a message after 5000 ms; refreshIfStale then refreshes the
					// row states.
					handler.scheduleDelayed(5000L);
				}
			}else {
				reload();
			}
		}else {
			// The empty-state footer that submitReply took out is put back, since the reply never
			// got into the list.
			if(footer != null) {
				adapter.add(footer);
				adapter.notifyDataSetChanged();
			}
			replyEditText.setText(text);
			// -1 restores the text without a dialog; any other failure code, including -2 from a
			// missing code, shows the generic API error.
			if(code != -1) {
				final DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(host.getActivity());
				builder.setTitle(R.string.generic_api_failure_title);
				builder.setMessage(R.string.generic_api_failure_message);
				DialogUtils.showAlertDialog(builder);
			}
		}
		pendingPost = null;
		setReplyEnabled(false);
	}
	
	private void setReplyEnabled(final boolean enabled) {
		replyEditText.setEnabled(!enabled);
		replyTextButton.setEnabled(!enabled);
	}
	
	private void scheduleRefresh() {
		host.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateItemStates();
			}
		});
	}
	
	// Skips the refresh while a reply was posted less than 5 seconds ago
	private void refreshIfStale() {
		// With lastReplyTime 10000, a call at 14000 gives 9000 < 10000 and returns; at 15000,
		// 10000 is not below 10000, so it refreshes.
		final long now = System.currentTimeMillis();
		if(now - 5000L < lastReplyTime) {
			return;
		}
		scheduleRefresh();
	}
	
	/**
	 * Needs a repository and an anchor; if findPost gives no local post, it returns at once and
	 * the typed text stays.
	 */
	private void submitReply() {
		if(source.repository == null) {
			return;
		}
		if(anchor == null) {
			return;
		}
		final String text = replyEditText.getText().toString();
		final B commentPost = source.repository.findPost(anchor, text);
		if(commentPost == null) {
			return;
		}
		// Clears the input and closes the box before any network work, so the reply is visible
		// only as the pending row.
		replyEditText.setText("");
		setReplyEnabled(true);
		hideReplyBox();
		pendingPost = commentPost;
		fallbackPost = null;
		final UIBEmptyStateListFooter.Params footer;
		{
			// Takes out the first empty-state footer, kept in footer so handlePostResult can
			// restore it if the post fails.
			UIBEmptyStateListFooter.Params tmp = null;
			for(int i = 0; i < adapter.getCount(); i++) {
				final AbstractUIBParams item = adapter.getItem(i);
				if(item instanceof UIBEmptyStateListFooter.Params) {
					tmp = (UIBEmptyStateListFooter.Params)item;
					adapter.remove(tmp);
					break;
				}
			}
			footer = tmp;
		}
		final AbstractUIBSocialPost.Params pendingParams = buildParams(commentPost, pendingPost, null);
		// Row 1 sits just below the anchor row; in an empty list the pending row goes to 0.
		adapter.insertAt(pendingParams, adapter.getCount() <= 0 ? 0 : 1);
		adapter.notifyDataSetChanged();
		source.repository.fetchPost(anchor, text, new ResultCallback2<ErrorResult<Integer, B>>() {
			
			@Override
			public void result(@NonNull final ErrorResult<Integer, B> errorResult) {
				// A missing code becomes -2, which handlePostResult treats as a failure and
				// reports with the dialog.
				final int code = errorResult.getCode() == null ? -2 : errorResult.getCode();
				final B newPost = errorResult.getValue();
				handlePostResult(newPost, footer, code, text);
			}
		});
	}
	
	/**
	 * No-op when the box is closed; otherwise brings back the reply text button and refreshes so
	 * rows stop being grayed.
	 */
	private void hideReplyBox() {
		if(!replyActive) {
			return;
		}
		DialogUtils.hideKeyboard(host.getActivity(), replyEditText);
		replyEditText.clearFocus();
		replyActive = false;
		replyTextButton.setVisibility(View.VISIBLE);
		scheduleRefresh();
	}
	
	/**
	 * Copies the current expand and fetch flags onto each comment row by its comment id, and
	 * clears justPosted on each of them.
	 */
	@UiThread
	final void updateItemStates() {
		for(int i = 0; i < adapter.getCount(); i++) {
			final AbstractUIBParams params = adapter.getItem(i);
			if(params instanceof AbstractUIBSocialGroupComment.Params) {
				final AbstractUIBSocialGroupComment.Params commentParams = (AbstractUIBSocialGroupComment.Params)params;
				final int commentId = commentParams.feedPostComment.getId();
				commentParams.setDisplayingChildren(Boolean.TRUE.equals(displayingChildren.get(commentId)));
				commentParams.setFetchingChildren(Boolean.TRUE.equals(fetchingChildren.get(commentId)));
				commentParams.setJustPosted(false);
				// Row 0 is never grayed, so the top row stays clear while the reply box is open.
				commentParams.setGrayedOut(i == 0 ? false : replyActive);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public final void bindViews(@NonNull final View view) {
		listContainer = view.findViewById(R.id.subpage_social_group_posts_main_listview);
		final View replyContainer = view.findViewById(R.id.subpage_social_group_posts_reply_container);
		replyEditText = (EditText)view.findViewById(R.id.subpage_social_group_posts_reply_edittext);
		// A positive mode value caps the reply length: 500 allows at most 500 characters; zero or
		// less sets no cap.
		if(source.mode.mode > 0) {
			replyEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(source.mode.mode) });
		}
		replyTextButton = view.findViewById(R.id.subpage_social_group_posts_reply_text_button);
		replyButton = view.findViewById(R.id.subpage_social_group_posts_reply_button);
		// Without a repository the page is read-only: the reply area is hidden and no reply
		// listeners are set.
		if(source.repository == null) {
			replyContainer.setVisibility(View.GONE);
		}else {
			this.replyButton.setOnClickListener(new ClickAction(AnalyticsAction.POST_COMMENT) {
				
				@Override
				public void onClickImpl(final View clickedView, @NonNull final ClickCallback onClickEnded) {
					submitReply();
					onClickEnded.complete();
				}
			});
			// Starts disabled; the watcher below enables it only while the text is non-empty.
			this.replyButton.setEnabled(false);
			this.replyEditText.addTextChangedListener(new SimpleTextWatcher() {
				
				@Override
				public void afterTextChanged(final Editable s) {
					replyButton.setEnabled(!StringUtils.isNullOrEmpty(replyEditText.getText().toString()));
				}
			});
			this.replyTextButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View view) {
					startReply();
				}
			});
		}
		this.listContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			}
			
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {
				// Dragging the list with a finger closes an open reply box.
				if(replyActive && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					hideReplyBox();
				}
			}
		});
		
		// Adapter for the list; the five row types it is given are the footer plus the raw and
		// HTML variants of thread and comment rows.
		this.adapter = new UIBAdapter(host.getActivity(), listContainer, UIBEmptyStateListFooter.Params.class, UIBSocialGroupThreadRaw.Params.class,
				UIBSocialGroupThreadHTML.Params.class, UIBSocialGroupCommentRaw.Params.class, UIBSocialGroupCommentHTML.Params.class) {
			
			@Override
			protected int getItemKey(final AbstractUIBParams item) {
				if(item instanceof AbstractUIBSocialGroupThread.Params) {
					return ((AbstractUIBSocialGroupThread.Params)item).socialGroupThread.id;
				}else if(item instanceof AbstractUIBSocialGroupComment.Params) {
					final WallComment comment = ((AbstractUIBSocialGroupComment.Params)item).feedPostComment;
					return comment.getId();
				}
				// Rows that are neither threads nor comments, such as the footer, all share key 0.
				return 0;
			}
			
			@Override
			protected boolean canLoadMore(final int api_last_index) {
				// Ignores the index; paging continues only while source.hasMore is true, which
				// starts false.
				return source.hasMore;
			}
			
			@Override
			protected void loadPage(final int i, final int resultCount, final Runnable successCallback, final Runnable errorCallback) {
				final List<AbstractUIBParams> items = new ArrayList<>();
				// With no anchor nothing is fetched: page 1 holds only the empty-state footer and
				// later pages are empty.
				if(anchor == null) {
					if(i == 1) {
						items.add(new UIBEmptyStateListFooter.Params(host.getActivity())
								.setHintTitleText(Integer.valueOf(R.string.discussions_empty_placeholder_text_title))
								.setHintBodyText(Integer.valueOf(R.string.discussions_empty_placeholder_text_body))
								.setIconImageResId(Integer.valueOf(R.drawable.empty_discussions)));
					}
					pageLoaded(i, resultCount, successCallback, errorCallback, items);
					return;
				}
				final AbstractUIBSocialPost.Params params = buildAnchorParams(anchor);
				int start, count;
				if(params != null) {
					// The anchor post takes one slot of the requested page
					if(i == 1) {
						items.add(params);
						start = i;
					}else {
						start = i-1;
					}
					// With resultCount 20, page 1 holds the anchor and fetches 19 from offset 1,
					// and a page at i 21 fetches 19 from offset 20.
					count = resultCount-1;
				}else {
					start = i;
					count = resultCount;
				}
				final int startF = start;
				final int countF = count;
				fetchPage(anchor, startF, countF, new ResultCallback<List<B>>() {
					
					@Override
					public void result(@Nullable final List<B> data) {
						// An empty or null first page shows the empty-state footer, after the
						// anchor row if one was added.
						if(i == 1 && ((data == null || data.isEmpty()))) {
							items.add(new UIBEmptyStateListFooter.Params(host.getActivity())
									.setHintTitleText(Integer.valueOf(R.string.discussions_empty_placeholder_text_title))
									.setHintBodyText(Integer.valueOf(R.string.discussions_empty_placeholder_text_body))
									.setIconImageResId(Integer.valueOf(R.drawable.empty_discussions)));
							pageLoaded(startF, countF, successCallback, errorCallback, items);
							return;
						}
						// A null result on a later page passes a null list on to pageLoaded.
						if(data == null) {
							pageLoaded(startF, countF, successCallback, errorCallback, (List<AbstractUIBParams>)null);
							return;
						}
						for(final B bean : data) {
							final AbstractUIBSocialPost.Params params = buildParams(bean, pendingPost, fallbackPost);
							// Rows loaded while the reply box is open are grayed to match the rows
							// already shown.
							if(replyActive && params instanceof AbstractUIBSocialGroupComment.Params) {
								final AbstractUIBSocialGroupComment.Params commentParams = (AbstractUIBSocialGroupComment.Params)params;
								commentParams.setGrayedOut(true);
							}
							items.add(params);
						}
						pageLoaded(startF, countF, successCallback, errorCallback, items);
					}
				});
			}
			
			@Override
			protected int getLoadedCount() {
				// Leaves out locally inserted rows so the next page starts at the server's own
				// count.
				return super.getLoadedCount()-addedCount;
			}
			
			@Override
			public void reloadData() {
				// Resets all per-load state on the UI thread; the reset is posted, while
				// super.reloadData is called straight after, on the calling thread.
				host.getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pendingPost = null;
						lastReplyTime = -1;
						fallbackPost = null;
						addedCount = 0;
						fetchingChildren.clear();
						displayingChildren.clear();
					}
				});
				super.reloadData();
			}
		};
		
		listContainer.setAdapter(adapter);
	}
	
	/**
	 * Both reload and refresh go through the adapter's reloadData override, so they also clear the
	 * pending, fallback and expand state.
	 */
	public final void reload() {
		adapter.reloadData();
	}
	
	public final void refresh() {
		reload();
	}
	
	/**
	 * Ignored without a repository or while already replying; opens the keyboard and grays the
	 * rows below the top.
	 */
	public void startReply() {
		if(source.repository == null) {
			return;
		}
		if(replyActive) {
			return;
		}
		replyActive = true;
		DialogUtils.showKeyboard(host.getActivity(), replyEditText);
		// INVISIBLE hides the button but keeps its layout space.
		DialogUtils.setVisibility(replyTextButton, View.INVISIBLE);
		scheduleRefresh();
		// Posted to the list view's queue so the scroll to the top runs after the current UI work.
		this.listContainer.getListView().post(new Runnable() {
			
			@Override
			public void run() {
				listContainer.getListView().smoothScrollToPosition(0);
			}
		});
	}
	
	protected abstract void fetchPage(@NonNull  final P anchor, final int offset, final int limit, @NonNull final ResultCallback<List<B>> callback);
	
	/**
	 * Default delivers an empty list at once, on the calling thread; subclasses with children
	 * override it.
	 */
	void fetchChildren(@NonNull final B parent, @NonNull final ResultCallback<List<C>> callback) {
		callback.result(new ArrayList<>());
	}
	
	abstract boolean isThreadParams(@NonNull final AbstractUIBSocialPost.Params params);
	
	/**
	 * Bumps the matching thread row's comment count and, if that thread is expanded, inserts the
	 * comment row just below it.
	 */
	void updateComment(@NonNull final C comment) {
		final Integer commentId = getCommentId(comment);
		if(commentId == null) {
			return;
		}
		host.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				boolean found = false;
				for(int i = 0; i < adapter.getCount() && !found; i++) {
					final AbstractUIBParams item = adapter.getItem(i);
					final AbstractUIBSocialPost.Params params = item instanceof AbstractUIBSocialPost.Params ? (AbstractUIBSocialPost.Params)item : null;
					if(params != null && isThreadParams(params)) {
						final Integer paramsId = getParamsId(params);
						if(paramsId != null && StringUtils.areEqual(paramsId, commentId)) {
							found = true;
							adapter.remove(params);
							// Removing and reinserting at the same index puts the mutated params
							// back in place; the loop then stops at this first match.
							adapter.insertAt(incrementCommentCount(params), i);
							if(Boolean.TRUE.equals(displayingChildren.get(paramsId))) {
								final AbstractUIBSocialPost.Params child = toPostParams(comment);
								if(child != null) {
									adapter.insertAt(child, i+1);
									addedCount++;
								}
							}
						}
					}
				}
				if(found) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	final void insertPost(@NonNull final B post) {
		host.getActivity().runOnUiThread(new InsertPostRunnable(this, post));
	}
	
	/**
	 * findPost builds the local post shown while sending; fetchPost sends it and reports a status
	 * code and the returned post.
	 */
	abstract static class PostsRepository<P, B> {
	
		@Nullable
		abstract B findPost(@NonNull final P parent, @NonNull final String text);
		
		abstract void fetchPost(@NonNull final P parent, @NonNull final String text, @NonNull final ResultCallback2<ErrorResult<Integer, B>> result);
		
	}
	
	/**
	 * A null repository makes the page read-only; hasMore gates further pages and stays false
	 * until setHasMore(true).
	 */
	static final class PostsSource<P, B> {
	
		@Nullable private PostsRepository<P, B> repository = null;
		private boolean hasMore = false;
		@NonNull final PostsMode mode;
		
		public PostsSource(@NonNull final PostsMode mode) {
			this.mode = mode;
		}
		
		public PostsSource<P, B> setRepository(@Nullable PostsRepository repo) {
			repository = repo;
			return this;
		}
		
		PostsSource<P, B> setHasMore(final boolean hasMore) {
			this.hasMore = hasMore;
			return this;
		}
		
	}
	
	/**
	 * Holds the page through referent and does nothing once the page is gone; each message it
	 * receives leads to a throttled refresh.
	 */
	private static class PostsHandler extends MainActivity.WeakHandler<SocialGroupPostsPage<?, ?, ?>> {
		
		PostsHandler(final SocialGroupPostsPage<?, ?, ?> referent) {
			super(referent);
		}
		
		@Override
		public void handleMessage(@NonNull final Message msg) {
			final SocialGroupPostsPage<?, ?, ?> page = referent.get();
			if(page == null) {
				return;
			}
			page.refreshIfStale();
		}
	}
	/**
	 * The wrapped number is used only by bindViews, as the reply length limit when positive.
	 */
	public static final class PostsMode {
		private final int mode;
		public PostsMode(final int mode) {
			this.mode = mode;
		}
	}
}
