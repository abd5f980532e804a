/*
 * Adds a left image to the base row. bind lets the base class bind the shared row fields first,
 * then sets the image and scale type, a square size and side margins from dp values, an optional
 * outline background with 1 dp padding and an optional circular clip. Params defaults give a 48 dp
 * outlined, centre-cropped image with 16 dp margins on each side.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.ImageSources.ImageSource;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * A row with an image on the left of its title and description. The image is hidden when the
 * params have none.
 */
public class UIBImageRowItem extends AbstractUIBRowItem<UIBImageRowItem.Params> {

	/**
	 * Oval over the view's full bounds; since bind gives the view equal width and height, the oval
	 * is a circle.
	 */
	private static final ViewOutlineProvider CIRCLE = new ViewOutlineProvider() {
		@Override
		public void getOutline(View view, Outline outline) {
			outline.setOval(0, 0, view.getWidth(), view.getHeight());
		}
	};

	@NonNull
	private final WebImageView imageView;

	public UIBImageRowItem(@NonNull Context context) {
		super(context);
		imageView = findView(R.id.uib_row_image);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.uib_image_row_item;
	}

	@Override
	protected void bind(@NonNull Params params) {
		super.bind(params);
		imageView.setVisibility(params.image == null ? View.GONE : View.VISIBLE);
		imageView.setImage(params.image);
		imageView.setScaleType(params.imageScaleType);

		// The cast requires the image view's parent in this layout to be a LinearLayout. Width and
		// height always get the same value, so the image area is square.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = lp.height = dpToPx(context, params.targetImageDimensionDip);
		lp.leftMargin = dpToPx(context, params.imageMarginLeftDip);
		lp.rightMargin = dpToPx(context, params.imageMarginRightDip);
		imageView.setLayoutParams(lp);

		imageView.setBackgroundResource(params.hasImageOutline ? R.drawable.uib_image_outline : 0);
		// With the outline, the image is inset by 1 dp so the outline background shows around it;
		// without it the padding goes back to 0 so a rebind does not keep the inset.
		int outlinePadding = params.hasImageOutline ? dpToPx(context, 1) : 0;
		imageView.setPadding(outlinePadding, outlinePadding, outlinePadding, outlinePadding);
		// Without the circle the outline follows the background, and clipping is turned on only
		// for the circle, so square images are not clipped.
		imageView.setOutlineProvider(params.hasCircularImage ? CIRCLE : ViewOutlineProvider.BACKGROUND);
		imageView.setClipToOutline(params.hasCircularImage);
	}

	public static class Params extends AbstractUIBRowItem.RowParams<UIBImageRowItem, Params> {

		@Nullable
		ImageSource image;
		boolean hasImageOutline = true;
		boolean hasCircularImage = false;
		int targetImageDimensionDip = 48;
		int imageMarginLeftDip = 16;
		int imageMarginRightDip = 16;
		@NonNull
		ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setImage(@Nullable ImageSource image) {
			this.image = image;
			return this;
		}

		public Params setHasImageOutline(boolean hasImageOutline) {
			this.hasImageOutline = hasImageOutline;
			return this;
		}

		public Params setHasCircularImage(boolean hasCircularImage) {
			this.hasCircularImage = hasCircularImage;
			return this;
		}

		public Params setTargetImageDimensionDip(int targetImageDimensionDip) {
			this.targetImageDimensionDip = targetImageDimensionDip;
			return this;
		}

		public Params setImageMarginLeftDip(int imageMarginLeftDip) {
			this.imageMarginLeftDip = imageMarginLeftDip;
			return this;
		}

		public Params setImageMarginRightDip(int imageMarginRightDip) {
			this.imageMarginRightDip = imageMarginRightDip;
			return this;
		}

		public Params setImageScaleType(@NonNull ImageView.ScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
			return this;
		}
	}
}
