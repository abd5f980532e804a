/*
 * An ImageView, made clickable at construction, that can spin continuously about its centre.
 * setRotateAnimationOn(true) starts one full turn per second, repeated forever, and false clears
 * it.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A clickable icon, which can spin (for instance while what it refreshes is loading).
 */
public class REIconButton extends ImageView {

	public REIconButton(@NonNull Context context) {
		this(context, null);
	}

	public REIconButton(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setRotateAnimationOn(boolean on) {
		if (!on) {
			clearAnimation();
			return;
		}
		// An existing animation, spinning or other, is left running, so repeated true calls don't
		// restart the turn.
		if (getAnimation() != null) {
			return;
		}
		RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(1000);
		rotation.setRepeatCount(Animation.INFINITE);
		rotation.setInterpolator(new LinearInterpolator());
		startAnimation(rotation);
	}
}
