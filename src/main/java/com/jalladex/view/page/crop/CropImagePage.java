/*
 * Builds a CropView inside the page's layout container from the constructor's bitmap, and on save
 * reads the frame back from it. CropView keeps the frame's position in picture pixels and turns it
 * into screen pixels on each draw, so dragging, drawing and the final cut all share frameLeft and
 * frameTop.
 */
package com.jalladex.view.page.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.oohlala.uclasol.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainView;
import com.jalladex.view.page.SubPage;

/**
 * Lets the user pick the square part of a picture to keep: the picture is shown whole with a
 * square frame the user drags over it. Save hands the part in the frame to
 * {@link #onImageCropped(Bitmap)} and closes the page; back closes it without a result.
 */
public abstract class CropImagePage extends SubPage {

	@NonNull
	private final Bitmap bitmap;
	/**
	 * Set in initComponents; actionValidateButton reads it, so save depends on the view having
	 * been built.
	 */
	private CropView cropView;

	public CropImagePage(@NonNull MainView mainView, @NonNull Bitmap bitmap) {
		super(mainView);
		this.bitmap = bitmap;
	}

	/**
	 * Receives the cropped picture.
	 */
	protected abstract void onImageCropped(Bitmap result);

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.IMAGE_FULL_SCREEN;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.page_crop_image;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.crop_image_title;
	}

	@Override
	protected void initComponents(View v) {
		cropView = new CropView(v.getContext(), bitmap);
		((ViewGroup) v.findViewById(R.id.page_crop_image_container)).addView(cropView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void actionValidateButton(@NonNull ClickCallback callback) {
		// The subclass gets the picture first; only then does the page close and the click
		// callback complete.
		onImageCropped(cropView.crop());
		closeSubPage();
		callback.complete();
	}

	/**
	 * The picture fitted in the view, dimmed outside a square frame that follows the finger.
	 */
	static final class CropView extends View {

		private final Bitmap bitmap;
		private final Paint framePaint = new Paint();
		private final Paint outsidePaint = new Paint();
		private final RectF imageRect = new RectF();
		/** Top-left corner of the frame in picture pixels; the frame's side is the picture's short side. */
		private float frameLeft;
		private float frameTop;
		private float lastX;
		private float lastY;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			// The frame starts centred along the long side: a 400x300 picture gives side 300,
			// frameLeft 50 and frameTop 0.
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			frameLeft = (bitmap.getWidth() - side) / 2f;
			frameTop = (bitmap.getHeight() - side) / 2f;
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
			framePaint.setColor(context.getResources().getColor(R.color.crop_frame_color, null));
			outsidePaint.setColor(context.getResources().getColor(R.color.crop_outside_color, null));
		}

		private int side() {
			return Math.min(bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Fits the whole picture in the view: a 400x300 picture in an 800x800 view gives scale
			// min(2, 2.67) = 2, an 800x600 image and top 100.
			float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
			float left = (getWidth() - bitmap.getWidth() * scale) / 2f;
			float top = (getHeight() - bitmap.getHeight() * scale) / 2f;
			imageRect.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
			canvas.drawBitmap(bitmap, null, imageRect, null);

			RectF frame = new RectF(left + frameLeft * scale, top + frameTop * scale,
					left + (frameLeft + side()) * scale, top + (frameTop + side()) * scale);
			// Four bands dim the outside: full width above and below the frame, then left and
			// right only between its top and bottom, so no area is painted twice.
			canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, outsidePaint);
			canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, outsidePaint);
			canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, outsidePaint);
			canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, outsidePaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				lastX = event.getX();
				lastY = event.getY();
				// Returning true for the down event lets the following move events reach this
				// view; the start point is kept for computing deltas.
				return true;
			}
			// Skipped until onDraw has sized imageRect, as scale would be zero. At scale 2 a
			// 20-pixel drag moves the frame 10 picture pixels; clamp keeps it between 0 and long
			// side minus side, which is 0 on the short axis, so the frame slides only along the
			// long one.
			if (event.getAction() == MotionEvent.ACTION_MOVE && imageRect.width() > 0) {
				float scale = imageRect.width() / bitmap.getWidth();
				frameLeft = clamp(frameLeft + (event.getX() - lastX) / scale, bitmap.getWidth() - side());
				frameTop = clamp(frameTop + (event.getY() - lastY) / scale, bitmap.getHeight() - side());
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				return true;
			}
			return super.onTouchEvent(event);
		}

		private static float clamp(float value, float max) {
			return Math.max(0, Math.min(max, value));
		}

		@NonNull
		Bitmap crop() {
			// Rounds the frame to whole pixels; the offset moves it back if rounding pushed its
			// right or bottom edge past the picture, keeping the side x side square inside the
			// bitmap.
			Rect frame = new Rect(Math.round(frameLeft), Math.round(frameTop), Math.round(frameLeft) + side(), Math.round(frameTop) + side());
			frame.offset(-Math.max(0, frame.right - bitmap.getWidth()), -Math.max(0, frame.bottom - bitmap.getHeight()));
			return Bitmap.createBitmap(bitmap, frame.left, frame.top, side(), side());
		}
	}
}
