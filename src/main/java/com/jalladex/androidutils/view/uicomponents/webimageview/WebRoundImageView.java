package com.jalladex.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A web image cut to a circle (avatars), with an optional ring around it.
 */
public class WebRoundImageView extends AbstractWebImageView<WebRoundImageView.RoundImageView> {

	public WebRoundImageView(@NonNull Context context) {
		this(context, null);
	}

	public WebRoundImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebRoundImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@NonNull
	@Override
	protected RoundImageView createImageView(@NonNull Context context) {
		return new RoundImageView(context);
	}

	/**
	 * An image view that draws its image inside the largest centred circle and, when the outline
	 * width is above 0, a ring of the outline colour on its edge.
	 */
	public static class RoundImageView extends ImageView {

		private final Path clip = new Path();
		private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public RoundImageView(@NonNull Context context) {
			super(context);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeWidth(0);
		}

		public void setOutlineColor(@ColorInt int color) {
			outlinePaint.setColor(color);
			invalidate();
		}

		public void setOutlineWidthDip(float widthDip) {
			outlinePaint.setStrokeWidth(widthDip * getResources().getDisplayMetrics().density);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			float radius = Math.min(cx, cy);
			clip.reset();
			clip.addCircle(cx, cy, radius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clip);
			super.onDraw(canvas);
			canvas.restore();
			float stroke = outlinePaint.getStrokeWidth();
			if (stroke > 0) {
				canvas.drawCircle(cx, cy, radius - stroke / 2f, outlinePaint);
			}
		}
	}
}
