/*
 * Binds wall posts, or comments when isCommentMode is true, into rows of a paged pull-to-refresh
 * list, leaving data access and permission checks to abstract hooks that subclasses implement.
 * getItemViewType combines comment mode and image presence into one of four view types, and
 * getLayoutId maps each type to a layout. bindPostView inflates or reuses a row, caches its views
 * in a WallPostViewHolder tag, and has bindRow fill it. A highlighted post id given at
 * construction is shared by findPostPosition, which scrolls to that post, and consumeHighlight,
 * which plays a one-time color fade and then clears the id. Row buttons open detail pages, a liker
 * list, full-screen images or a more menu whose delete and flag entries run WallPostDeleteAction
 * or WallPostFlagAction.
 */
package com.jalladex.view.wallpost.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter2;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.analytics.AnalyticsAction;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.CommunityMemberInterface;
import com.jalladex.studentlifemobileapi.resource.SimpleUser;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.studentlifemobileapi.resource.WallPost;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.analytics.click.action.params.AnalyticsParams;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainView;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.subpage.FullImageSubPage;
import com.jalladex.view.page.social.UserProfileNavigator;
import com.jalladex.view.social.WhoLikedPostPage;
import com.jalladex.view.page.wall.posts.details.pages.CommentDetailsPage;
import com.jalladex.view.page.wall.posts.details.pages.LikeDetailsPage;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;
import com.jalladex.view.uicomponents.uiblock.UIBLinkPreviewsGroup;
import com.jalladex.view.uicomponents.uiblock.UIBVLinkPreviewsGroup;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;
import app.ui.utils.accessibility.AccessibilityUtils;
import app.ui.utils.theme.ThemeColors;

import java.util.List;

/**
 * T is the concrete post type the list holds; items from getItem are cast to T without a check, so
 * every item given to ItemListAdapter2 must be a T.
 */
public abstract class WallPostAdapter<T extends WallPost> extends ItemListAdapter2 {
    
    /**
     * Public so that WallPostDeleteAction and WallPostFlagAction can reach the activity through
     * it.
     */
    public final AppController appController;
    /**
     * Passed as the parent to every page opened from a row: full-screen images, the liker list and
     * user profiles.
     */
    final MainView pageContext;
    
    /**
     * Opens the pages built from row clicks, through openPage.
     */
    final BasePage navigator;
    
    /**
     * Id of the post to scroll to and flash; null means no post is pending. It is cleared the
     * first time that post is bound, so later rebinds of the row do not flash again and
     * onItemsDisplayed stops scrolling.
     */
    private Integer highlightedPostId;
    /**
     * Wall-clock time in milliseconds at construction, used to hold back the highlight flash until
     * at least 300 ms after the adapter was created.
     */
    private final long createdAt;
    
    /**
     * The container behind the list is painted light gray, while bindPostView paints each row
     * white.
     */
    WallPostAdapter(MainView page, BasePage navigator, PullToRefreshListViewContainer listViewContainer, Integer highlightedPostId) {
        super(page.getAppController().getActivity(), listViewContainer);
        pageContext = page;
        appController = page.getAppController();
        
        this.navigator = navigator;
        
        this.highlightedPostId = highlightedPostId;
        
        createdAt = System.currentTimeMillis();
        
        listViewContainer.setBackgroundColor(DialogUtils.getColor(appController.getActivity(), R.color.very_light_gray));
    }
    
    /**
     * Must equal the number of values getViewTypeForPost can return (0 to 3); ListView requires
     * each view type to fall between 0 and this count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }
    
    @Override
    public int getItemViewType(int position) {
        T wallPost = (T)getItem(position);
        return getViewTypeForPost(wallPost);
    }
    
    /**
     * Comment mode adds 2 and having images adds 1. Example: comment mode with images gives 2 + 1
     * = 3, which getLayoutId maps to component_post_comment_multi_images. wallPost may be null and
     * is passed to hasImages as it is.
     */
    int getViewTypeForPost(@Nullable T wallPost) {
        boolean isCommentMode = isCommentMode();
        
        boolean hasImages = hasImages(wallPost);
        
        int res = isCommentMode ? 2 : 0;
        if (hasImages) {
            res++;
        }
        
        return res;
    }
    
    @Override
    protected int getPageSize() {
        return 50;
    }
    
    /**
     * Goes through getPostIdForAnalytics, so a subclass that overrides it changes both row-click
     * ids and link-click ids.
     */
    @Override
    protected int getAnalyticsItemId(Object o) {
        return getPostIdForAnalytics((T)o);
    }
    
    @Override
    protected boolean isRowClickable(int position) {
        return true;
    }
    
    @Override
    protected View getItemView(int position, Object object, ViewGroup parent, View convertView) {
        T item = (T)object;
        return bindPostView(position, item, parent, convertView);
    }
    
    /**
     * The layout is chosen from the position's view type, so a reused convertView is expected to
     * come from a row of the same type, as ListView recycles by type.
     */
    protected View bindPostView(int position, T item, ViewGroup parent, View convertView) {
        View res;
        WallPostViewHolder holder;
        
        // A ProgressBar has no WallPostViewHolder tag, so it is treated like no recycled view and
        // a new row is inflated.
        if ((convertView == null) || (convertView instanceof ProgressBar)) {
            res = appController.getActivity().getLayoutInflater().inflate(getLayoutId(position), parent, false);
            holder = new WallPostViewHolder(res);
            res.setTag(holder);
        }
        else {
            res = convertView;
            holder = (WallPostViewHolder)res.getTag();
        }
        
        bindViewHolder(item, holder);
        
        // True only for the first bind of the highlighted post, because consumeHighlight clears
        // the id.
        if (consumeHighlight(item)) {
            holder.rootView.setBackgroundColor(Color.WHITE);
            
            // flash effect: fade the row from the theme color to white
            int color = ThemeColors.getPrimaryColor(appController.getActivity());
            
            int red = Color.red(color);
            int green= Color.green(color);
            int blue = Color.blue(color);
            
            // AlphaAnimation here only supplies timing; applyTransformation is overridden and
            // never calls super, so alpha stays untouched. Each channel moves from the primary
            // color to 255. Example: red 0 at interpolatedTime 0.5 gives (int)(0 + 255 * 0.5) =
            // 127.
            Animation animation = new AlphaAnimation(0f, 0f) {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    holder.rootView.setBackgroundColor(
                            Color.argb(255, (int)(red + (0xff - red) * interpolatedTime), (int)(green + (0xff - green) * interpolatedTime), (int)(blue + (0xff - blue) * interpolatedTime)));
                }
            };
            // If the row is bound within 300 ms of the adapter's creation, the flash is delayed so
            // it begins at createdAt + 300. Example: a row bound 100 ms after creation gets a 200
            // ms start offset.
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis < createdAt + 300) {
                long startOffset = createdAt + 300 - currentTimeMillis;
                if (startOffset > 0) {
                    animation.setStartOffset(startOffset);
                }
            }
            // At time 1 every channel reaches 255, so the row ends white like the non-highlighted
            // rows.
            animation.setDuration(1200);
            animation.setFillAfter(false);
            holder.rootView.startAnimation(animation);
        }
        else {
            // A recycled row may still be running a flash started for another post; clearing it
            // stops that animation from repainting this row's background.
            holder.rootView.clearAnimation();
            holder.rootView.setBackgroundColor(Color.WHITE);
        }
        
        return res;
    }
    
    /**
     * The default case covers type 0 and any unexpected value, so a layout is always returned.
     */
    final int getLayoutId(int position){
        switch (getItemViewType(position)) {
            case 1:
                return R.layout.component_wallpost_multi_images;
            case 2:
                return R.layout.component_post_comment;
            case 3:
                return R.layout.component_post_comment_multi_images;
            case 0:
            default:
                return R.layout.component_wallpost;
        }
    }
    
    /**
     * List rows never force display, so flagged posts show the hint text in place of their
     * content.
     */
    private void bindViewHolder(T item, WallPostAdapter.WallPostViewHolder holder) {
        bindRow(item, holder, false);
    }
    
    void bindRow(@NonNull T item, WallPostAdapter.WallPostViewHolder holder, boolean forceDisplayFlaggedPost) {
        // Shared by the comments-count button and the comment button: both run onRowSelected, hide
        // the soft keyboard and report the post id to analytics.
        ClickAction clickAction = new ClickAction(AnalyticsAction.ROW_SELECTION) {
            
            @Override
            public void onClickImpl(View view, @NonNull ClickCallback callback) {
                onRowSelected(item);
                DialogUtils.hideSoftKeyboard(appController.getActivity(), view);
                callback.completeWithItemId(getPostId(item));
            }
        };
        
        int likeCount = getLikeCount(item);
        int commentCount = getCommentCount(item);
        // Content shows only for a commentable post that is not treated as flagged. Example: a
        // flagged commentable post gets the gray hint text, and its images and content separator
        // are hidden.
        boolean isFlagged = !forceDisplayFlaggedPost && isFlagged(item);
        boolean showContent = (isCommentable(item) && !isFlagged);
        
        if (holder.commentsCountButton != null) {
            holder.commentsCountButton.setOnClickListener(clickAction);
            
            if (commentCount < 1) {
                holder.commentsCountButton.setVisibility(View.GONE);
            }
            else {
                holder.commentsCountButton.setVisibility(View.VISIBLE);
                
                holder.commentsCountButton.setText(appController.getActivity().getResources().getQuantityString(R.plurals.x_comments, commentCount, commentCount));
            }
        }
        
        if (holder.likeButton != null) {
            if (canLike(item)) {
                holder.likeButton.setVisibility(View.VISIBLE);
            }
            else{
                holder.likeButton.setVisibility(View.GONE);
            }
        }
        
        if (holder.commentButton != null) {
            holder.commentButton.setOnClickListener(clickAction);
            
            if (canComment(item)) {
                holder.commentButton.setVisibility(View.VISIBLE);
            }
            else{
                holder.commentButton.setVisibility(View.GONE);
            }
        }
        
        // Runs before the message is bound; it also sizes the like-and-comment count strip from
        // the counts and showContent.
        updateLikeButton(item, isLiked(item), showContent, likeCount, commentCount, holder);
        
        String message = getMessage(item);
        boolean hasMessage = !StringUtils.isNullOrEmpty(message);
        
        //flagged tag text
        if (isFlagged) {
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setTextColor(DialogUtils.getColor(appController.getActivity(), R.color.gray));
            holder.messageText.setText(R.string.social_wall_message_flagged_hint_text);
        }
        else {
            if (hasMessage) {
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setTextColor(DialogUtils.getColor(appController.getActivity(), R.color.dark_gray3));
                holder.messageText.setText(message);
                // Link clicks inside the message are reported with this post's analytics id.
                holder.messageText.setLinkClickAnalyticsActionParams(buildAnalyticsParams(item));
            }
            else {
                holder.messageText.setVisibility(View.GONE);
            }
        }
        
        if (showContent) {
            holder.messageImageContainer.setVisibility(View.VISIBLE);
        }
        else {
            holder.messageImageContainer.setVisibility(View.GONE);
        }
        
        
        // When content is hidden, the image views are emptied so a recycled row does not keep
        // showing the previous post's pictures.
        if (!showContent) {
            if (holder.messageImage != null) {
                holder.messageImage.setBitmapUrl(null);
            }
            if (holder.messageImages != null) {
                // clear previous images
                holder.messageImages.removeAllPages();
            }
        }
        
        if (showContent) {
            // The pager's pages are rebuilt on every bind, one WebImageView per URL from
            // getImageUrls.
            if (hasImages(item)) {//multiple images
                if (holder.messageImages != null) {
                    // clear all existing images on the holder
                    holder.messageImages.removeAllPages();
                    
                    // add back all images
                    for (String bitmapUrl : getImageUrls(item)) {
                        final WebImageView image = new WebImageView(appController.getActivity());
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image.setBitmapUrl(bitmapUrl);
                        
                        image.setOnClickListener(new ClickAction(AnalyticsAction.IMAGE_FULLSCREEN_CLICK) {
                            @Override
                            public void onClickImpl(View view, @NonNull ClickCallback callback) {
                                // The full-size URL is picked by the pager's current page index,
                                // so getFullSizeImageUrls must list images in the same order as
                                // getImageUrls.
                                String urlString = getFullSizeImageUrls(item).get(holder.messageImages.getCurrentPageByIndex());
                                navigator.openPage(new FullImageSubPage(pageContext, urlString));
                                callback.completeWithItemId(getPostId(item));
                            }
                        });
                        
                        holder.messageImages.addPage(image);
                    }
                }
            } //single image
            else {
                // The single-image path sets the URL, which may be null, and makes the whole image
                // container open the full-size image.
                if (holder.messageImage != null) {
                    AbstractWebImageView bitmapView = holder.messageImage;
                    bitmapView.setBitmapUrl(getImageUrl(item));
                }
                holder.messageImageContainer.setOnClickListener(new ClickAction(AnalyticsAction.IMAGE_FULLSCREEN_CLICK) {
                    @Override
                    public void onClickImpl(View view, @NonNull ClickCallback callback) {
                        navigator.openPage(new FullImageSubPage(pageContext, getFullSizeImageUrl(item)));
                        callback.completeWithItemId(getPostId(item));
                    }
                });
            }
        }
        
        // Link previews are set on every bind whether or not content is shown.
        if (holder.linksPreview != null) {
            holder.linksPreview.setParams(new UIBLinkPreviewsGroup.Params(getContext())
                    .setLinksMetadataList(getLinkPreviews(item))
                    .setLinkClickAnalyticsActionParams(buildAnalyticsParams(item)));
        }
        
        // The separator between text and image shows only when both are present.
        if (hasMessage && showContent) {
            holder.contentSeparator.setVisibility(View.VISIBLE);
        }
        else {
            holder.contentSeparator.setVisibility(View.GONE);
        }
        
        // setPostDate reads the timestamp as epoch seconds, so getPostTimestamp must return
        // seconds, not milliseconds.
        holder.setPostDate(appController.getActivity(), getPostTimestamp(item));
        
        holder.userNameText.setText(getUserName(item));
        
        if (holder.categoryText != null) {
            CharSequence categoryText = getCategoryText(item);
            
            if (categoryText == null) {
                holder.categoryText.setVisibility(View.GONE);
            }
            else {
                holder.categoryText.setVisibility(View.VISIBLE);
                holder.categoryText.setText(categoryText);
            }
        }
        
        if (holder.categoryIcon != null) {
            ImageSources.ImageSource iconSource = getAvatarImage(item);
            
            if (iconSource == null) {
                holder.categoryIcon.setVisibility(View.GONE);
            }
            else {
                holder.categoryIcon.setVisibility(View.VISIBLE);
                holder.categoryIcon.setImage(iconSource);
            }
        }
        
        //avatar, clear the previous image before setting the new one
        holder.userProfileImage.setBitmapUrl(null);
        holder.userProfileImage.setBitmapUrl(getUserAvatarUrl(item));
        
        if (hasBadge(item)) {
            holder.userProfileBadge.setVisibility(View.VISIBLE);
        }
        else {
            holder.userProfileBadge.setVisibility(View.GONE);
        }
        
        // An author id of 0 or less leaves the profile area disabled, drops any listener left from
        // a recycled row and changes its accessibility importance.
        final int authorId = getAuthorId(item);
        if (authorId > 0) {
            holder.userProfileContainer.setEnabled(true);
            holder.userProfileContainer.setOnClickListener(new ClickAction(AnalyticsAction.FEED_USER) {
                
                @Override
                public void onClickImpl(View view, @NonNull ClickCallback callback) {
                    // The author type is read at click time and passed with the id, so the profile
                    // opened matches the kind of member that posted.
                    CommunityMemberInterface.CommunityMemberType memberType = getAuthorType(item);
                    
                    UserProfileNavigator.openProfile(pageContext, memberType, authorId);
                    callback.complete();
                }
            });
            
            AccessibilityUtils.setImportance(holder.userProfileContainer, AccessibilityUtils.AccessibilityMode.AUTO);
        }
        else{
            holder.userProfileContainer.setEnabled(false);
            holder.userProfileContainer.setOnClickListener(null);
            
            AccessibilityUtils.setImportance(holder.userProfileContainer, AccessibilityUtils.AccessibilityMode.NO_HIDE_DESCENDANTS);
        }
        
        // In comment mode the like button's background is removed; its click opens the comment
        // details page through openCommentLikeDetails.
        if (holder.likeButton != null) {
            if (isCommentMode() && holder.likeButton.getBackground() != null) {
                DialogUtils.setBackground(holder.likeButton, (Drawable) null);
            }
            
            holder.likeButton.setOnClickListener(new ClickAction(AnalyticsAction.THREAD_COMMENT_LIKE) {
                @Override
                public void onClickImpl(View view, @NonNull ClickCallback callback) {
                    openCommentLikeDetails(item);
                    callback.complete();
                }
            });
        }
        
        // The more button shows only if at least one menu entry would appear, so showMoreMenu
        // never opens an empty dialog.
        if (canEdit(item) || canDelete(item) || canFlag(item)) {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setOnClickListener(new ClickAction(AnalyticsAction.MORE_BUTTON) {
                @Override
                public void onClickImpl(View view, @NonNull ClickCallback callback) {
                    showMoreMenu(item);
                    callback.complete();
                }
            });
        }
        else {
            holder.moreButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Default has nothing to reset; subclasses override it to drop their own cached state.
     */
    public void clearState() {
        // no-op by default
    }
    
    protected abstract void onRowSelected(T item);
    
    private AnalyticsParams buildAnalyticsParams(@NonNull T item){
        return new AnalyticsParams(getPostIdForAnalytics(item));
    }
    
    /**
     * Defaults to the post id; subclasses can report a different id.
     */
    protected int getPostIdForAnalytics(T item){
        return getPostId(item);
    }
    
    //update like button status, like, unlike
    private void updateLikeButton(T item, boolean isLiked, boolean showContent, int likeCount, int commentCount, WallPostAdapter.WallPostViewHolder holder) {
        // Comment mode uses the small thumbs-up icons; a liked post is tinted with the theme's
        // primary color, otherwise dark gray.
        int drawableRes;
        int color;
        
        if (isLiked) {
            drawableRes = isCommentMode() ? R.drawable.ic_thumbsupsmallfilled : R.drawable.ic_thumbsupfilled;
            color = ThemeColors.getPrimaryColor(appController.getActivity());
        }
        else {
            drawableRes = isCommentMode() ? R.drawable.ic_thumbsupsmall : R.drawable.ic_thumbsup;
            color = DialogUtils.getColor(appController.getActivity(), R.color.dark_gray3);
        }
        
        if (holder.likeButtonIcon != null) {
            ImageSources.applyDrawable(appController.getActivity(), holder.likeButtonIcon, drawableRes);
            holder.likeButtonIcon.setPaintColor(color);
        }
        
        if (holder.likeButtonText != null) {
            holder.likeButtonText.setTextColor(color);
        }
        
        // A positive count shows a plural text such as "3 likes", used both as the label and as
        // the accessibility description.
        if (likeCount > 0) {
            holder.likesCountButton.setVisibility(View.VISIBLE);
            
            final String likeText = appController.getActivity().getResources().getQuantityString(R.plurals.x_likes, likeCount, likeCount);
            AccessibilityUtils.setDescription(holder.likesCountButton, likeText);
            holder.likesCountButton.setText(likeText);
            
            holder.likesCountButton.setOnClickListener(new ClickAction(AnalyticsAction.FEED_LIKE_DETAILS_BUTTON) {
                @Override
                public void onClickImpl(View view, @NonNull ClickCallback callback) {
                    int postId = getPostIdForAnalytics(item);
                    
                    // The current user is passed only when the post is liked, so the liker list
                    // can put that user first.
                    User currentUser = isLiked(item) ? appController.getUserSession().getCurrentUser() : null;
                    openMemberList(item, currentUser);
                    
                    callback.completeWithItemId(postId);
                }
            });
        }
        else {
            holder.likesCountButton.setVisibility(View.GONE);
        }
        
        if (holder.likeAndCommentCountContainer != null) {
            ViewGroup.LayoutParams layoutParams = holder.likeAndCommentCountContainer.getLayoutParams();
            if (layoutParams != null) {
                // The count strip is 38 dp tall when there is any like or comment. With none it
                // collapses to 0 dp if content is shown, or 8 dp otherwise. Example: a flagged
                // post with no likes or comments gets 8 dp.
                int containerHeight = ((likeCount == 0) && (commentCount == 0)) ? (showContent ? 0 : 8) : 38;
                layoutParams.height = (int)(DialogUtils.dpToPx(appController.getActivity(), (float) containerHeight));
                
                holder.likeAndCommentCountContainer.setLayoutParams(layoutParams);
            }
        }
    }
    
    protected abstract void refreshPost(T post);
    
    /**
     * The details page is started with this adapter.
     */
    private void openCommentLikeDetails(@NonNull T item) {
        getCommentDetails(item).start(this);
    }
    
    @NonNull
    protected abstract CommentDetailsPage getCommentDetails(@NonNull T item);
    
    private void openLikeDetails(@NonNull T item) {
        getLikeDetails(item).start(this);
    }
    
    protected abstract LikeDetailsPage getLikeDetails(@NonNull T item);
    
    /**
     * Edit is listed if allowed; delete is listed if allowed, and flag only when delete is not.
     * With the default checks, canDelete and canFlag are opposites, so exactly one of the two
     * appears.
     */
    private void showMoreMenu(T item) {
        DialogUtils.DialogBuilder builder = new DialogUtils.DialogBuilder(appController.getActivity(), DialogUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
        
        if (canEdit(item)) {
            DialogUtils.DialogItem editItem = builder.addItem(AnalyticsAction.DIALOG_OPTION_EDIT_POST);
            editItem.setText(isCommentMode() ? R.string.edit_comment_action : R.string.edit_post);
            editItem.setAction(new Runnable() {
                @Override
                public void run() {
                    editPost(item);
                }
            });
        }
        
        if (canDelete(item)) {
            DialogUtils.DialogItem item1 = builder.addItem(AnalyticsAction.DIALOG_OPTION_DELETE);
            item1.setText(R.string.delete);
            item1.setStyle(DialogUtils.ButtonStyle.LIGHT_RED_ROUNDED);
            item1.setAction(new WallPostDeleteAction(this, item));
        }
        else if (canFlag(item)) {
            DialogUtils.DialogItem item1 = builder.addItem(AnalyticsAction.DIALOG_OPTION_FLAG_POST);
            item1.setText(R.string.flag_post);
            item1.setStyle(DialogUtils.ButtonStyle.LIGHT_RED_ROUNDED);
            item1.setAction(new WallPostFlagAction(this, item));
        }
        
        DialogUtils.showMultiChoiceDialog(builder);
    }
    
    protected abstract void editPost(@NonNull T item);
    
    /**
     * The liker list pages through fetchLikers; the current user, when given, is inserted at the
     * front of the first page instead of being fetched.
     */
    private void openMemberList(T item, final User currentUser) {
        WhoLikedPostPage whoLikedPostPage = new WhoLikedPostPage(pageContext) {
            
            @Override
            protected void loadLikers(int offset, int limit, @NonNull final ResultCallback<List<CommunityMemberInterface>> callback) {
                // the current user is prepended to the first page, so the server request is shifted by one
                int alteredOffset = currentUser == null ? offset : (offset == 1 ? offset : offset - 1);
                // Example with the current user and limit 20: the first request asks offset 1 and
                // limit 19, then the user is prepended to make 20. A later request at offset 21
                // asks offset 20 and limit 19.
                int alteredLimit = currentUser == null ? limit : limit - 1;
                
                WallPostAdapter.this.fetchLikers(item, alteredOffset, alteredLimit, new ResultCallback<List<CommunityMemberInterface>>() {
                    
                    @Override
                    public void result(@Nullable List<CommunityMemberInterface> data) {
                        if (data == null) {
                            callback.result(null);
                        }
                        else {
                            if ((currentUser != null) && (offset == 1)) {
                                // Inserts into the list returned by fetchLikers, so that list must
                                // be mutable. A null result is passed on as it is.
                                data.add(0, new SimpleUser(currentUser.id, currentUser.username, currentUser.avatar_thumb_url, currentUser.related_cc_admin_data));
                            }
                            
                            callback.result(data);
                        }
                    }
                });
            }
        };
        
        navigator.openPage(whoLikedPostPage);
    }
    
    protected abstract void fetchLikers(@NonNull T item, int offset, int limit, @NonNull ResultCallback<List<CommunityMemberInterface>> callback);
    
    /**
     * Returns true at most once per highlighted id: a match clears highlightedPostId before
     * returning.
     */
    private boolean consumeHighlight(T item) {
        if ((highlightedPostId != null) && highlightedPostId.equals(getPostId(item))) {
            highlightedPostId = null;
            return true;
        }
        return false;
    }
    
    /**
     * Scrolls to the highlighted post each time items are displayed while its id is pending.
     * Header views are added because ListView positions count them.
     */
    @Override
    @UiThread
    protected void onItemsDisplayed(int posFirstVisibleItem, int visibleItemCount) {
        Integer pos = findPostPosition();
        if (pos != null) {
            listView.setSelection(Math.max(0, pos + listView.getHeaderViewsCount()));
        }
    }
    
    /**
     * Linear scan for the first item whose post id matches. Any exception during the scan is
     * printed and the scan stops, returning the position found so far, normally null.
     */
    @Nullable
    Integer findPostPosition() {
        Integer position = null;
        
        if (highlightedPostId != null) {
            try {
                for (int i = 0; i < getCount(); i++) {
                    T item = (T)getItem(i);
                    if (highlightedPostId.equals(getPostId(item))) {
                        position = i;
                        
                        break;
                    }
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return position;
    }
    
    /**
     * When the session has an acting member, a post is one's own if both the author type and the
     * author id match that member. Otherwise the current user must exist, the author must be of
     * type USER, and the ids must match.
     */
    final boolean isOwnPost(T post) {
        Pair<CommunityMemberInterface.UseAsMemberInfo, List<Channel>> currenMemberInfo = appController.getAccountManager().getSession().getActingMember();
        
        if (currenMemberInfo == null) {
            User currentUser = appController.getUserSession().getCurrentUser();
            return (currentUser != null) && (getAuthorType(post) == CommunityMemberInterface.CommunityMemberType.USER) && (currentUser.id == getAuthorId(post));
        }
        return (getAuthorType(post) == currenMemberInfo.getFirst().memberType) && (currenMemberInfo.getFirst().memberId == getAuthorId(post));
    }
    
    /**
     * Overrideable method
     */
    boolean canDelete(T post) {
        return isOwnPost(post);
    }
    
    protected abstract boolean isCommentable(T post);
    
    protected abstract boolean canLike(T post);
    
    protected abstract boolean canComment(T post);
    
    /**
     * Overrideable method
     */
    boolean canEdit(T post) {
        return isOwnPost(post);
    }
    
    boolean canFlag(T post) {
        return !isOwnPost(post);
    }
    
    @NonNull
    protected abstract CommunityMemberInterface.CommunityMemberType getAuthorType(@NonNull T item);
    
    protected abstract int getAuthorId(@NonNull T item);
    
    protected abstract boolean isLiked(T item);
    
    protected abstract boolean isFlagged(T item);
    
    protected abstract int getCommentCount(T item);
    
    protected abstract int getLikeCount(T item);
    
    protected abstract long getPostTimestamp(@NonNull T item);
    
    /**
     * The message of the post
     */
    protected abstract String getMessage(T item);
    
    protected abstract boolean hasImages(T item);
    
    /**
     * The image of the post, if any
     */
    protected abstract String getImageUrl(T item);
    
    /**
     * The image of the post in full size
     */
    protected abstract String getFullSizeImageUrl(T item);
    
    /**
     * The list of images of the post, if any
     */
    protected abstract List<String> getImageUrls(T item);
    
    /**
     * The list of images of the post in full size
     */
    protected abstract List<String> getFullSizeImageUrls(T item);
    
    /**
     * The metadata of all the link previews of the post
     */
    protected abstract List<MetadataInformation> getLinkPreviews(T item);
    
    protected abstract String getUserAvatarUrl(T item);
    
    @Nullable
    protected abstract ImageSources.ImageSource getAvatarImage(T item);
    
    /**
     * returns the name of the user that posted the post
     */
    protected abstract CharSequence getUserName(T item);
    
    protected abstract CharSequence getCategoryText(T item);
    
    protected abstract boolean hasBadge(T item);
    
    protected abstract int getPostId(T item);
    
    /**
     * Decides the view types, the like icon size, the edit label and whether the like button keeps
     * its background.
     */
    protected abstract boolean isCommentMode();
    
    static class WallPostViewHolder {
        
        final View rootView;
        
        final View topSeparator;
        
        @Nullable
        final View commentButton;
        
        @Nullable
        final TextView commentsCountButton;
        
        final View moreButton;
        
        @Nullable
        final View likeButton;
        @Nullable
        final ViewWithFlatScaledBackground likeButtonIcon;
        @Nullable
        final TextView likeButtonText;
        
        final View messageImageContainer;
        @Nullable
        final WebImageView messageImage;
        @Nullable
        final REViewPagerWrapper messageImages;
        
        @Nullable
        final UIBVLinkPreviewsGroup linksPreview;
        
        final View contentSeparator;
        @Nullable
        final View likeAndCommentCountContainer;
        final TextView likesCountButton;
        final RETextView messageText;
        
        private final TextView postDateText;
        final TextView userNameText;
        @Nullable
        final TextView categoryText;
        @Nullable
        final AbstractWebImageView categoryIcon;
        
        final WebRoundImageView userProfileImage;
        final View userProfileBadge;
        final View userProfileContainer;
        
        WallPostViewHolder(View rootView) {
            this.rootView = rootView;
            
            topSeparator = rootView.findViewById(R.id.component_wallpost_top_separator);
            
            rootView.findViewById(R.id.component_wallpost_bottom_buttons_container);
            
            commentButton = rootView.findViewById(R.id.component_wallpost_comment_button);
            commentsCountButton = (TextView)rootView.findViewById(R.id.component_wallpost_comments_count_button);
            
            moreButton = rootView.findViewById(R.id.component_wallpost_more_button);
            
            likeButton = rootView.findViewById(R.id.component_wallpost_like_button);
            
            likeButtonIcon = (ViewWithFlatScaledBackground)rootView.findViewById(R.id.component_wallpost_like_button_icon);
            likeButtonText = (TextView)rootView.findViewById(R.id.component_wallpost_like_button_text);
            
            likeAndCommentCountContainer = this.rootView.findViewById(R.id.component_wallpost_like_and_comment_count_container);
            likesCountButton = (TextView)rootView.findViewById(R.id.component_wallpost_likes_count_button);
            
            messageText = (RETextView)rootView.findViewById(R.id.component_wallpost_message_content_text);
            messageImageContainer = rootView.findViewById(R.id.component_wallpost_message_image_container);
            messageImage = (WebImageView)rootView.findViewById(R.id.component_wallpost_message_image);
            messageImages = (REViewPagerWrapper)rootView.findViewById(R.id.component_wallpost_message_images);
            
            linksPreview = (UIBVLinkPreviewsGroup)rootView.findViewById(R.id.component_wallpost_links_preview);
            
            contentSeparator = rootView.findViewById(R.id.component_wallpost_message_content_image_text_separator);
            
            postDateText = (TextView)rootView.findViewById(R.id.component_wallpost_post_date_text);
            userNameText = (TextView)rootView.findViewById(R.id.component_wallpost_user_name_text);
            categoryIcon = (AbstractWebImageView)rootView.findViewById(R.id.component_wallpost_post_category_icon);
            categoryText = (TextView)rootView.findViewById(R.id.component_wallpost_category_text);
            
            userProfileImage = (WebRoundImageView)rootView.findViewById(R.id.component_wallpost_user_profile_image);
            userProfileBadge = rootView.findViewById(R.id.component_wallpost_user_profile_image_badge);
            userProfileContainer = rootView.findViewById(R.id.component_wallpost_user_profile_picture_and_text_container);
            
            // Descriptions are set only when the view's context resolves to an AppController.
            if (AppController.fromContext(rootView.getContext()) != null) {
                AccessibilityUtils.setDescriptionRes(likeButton, R.string.like);
                AccessibilityUtils.setDescriptionRes(commentButton, R.string.comment);
                AccessibilityUtils.setDescriptionRes(userProfileContainer, R.string.accessibility_go_to_the_user_profile);
            }
        }
        
        /**
         * date is in epoch seconds and is formatted as a past time.
         */
        void setPostDate(@NonNull Context context, long date) {
            postDateText.setText(RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromEpochSeconds(date)));
        }
    }
}
