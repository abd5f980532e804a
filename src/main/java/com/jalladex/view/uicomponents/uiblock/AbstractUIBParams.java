/*
 * Holds the data common to all block params: the context, an associated model object, a click
 * listener and an optional background colour, all read by AbstractUIBlock.setParams. self casts to
 * the concrete type so setters can chain. getBlockClass finds the owning block by walking
 * enclosing classes, and resolveText chooses between a string resource and literal text.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Display data of one UI block. Each concrete Params class is nested in the block class that shows
 * it, which is how containers and adapters find the block for a given Params object. Setters return
 * the concrete Params type so that calls can be chained.
 *
 * @param <B> the block showing these params
 * @param <P> the concrete Params type
 */
public abstract class AbstractUIBParams<B extends AbstractUIBlock, P extends AbstractUIBParams<B, P>> {

	@NonNull
	protected final Context context;

	@Nullable
	private Object associatedObject;

	@Nullable
	View.OnClickListener onClickListener;

	/**
	 * Null means the block keeps its layout's own background.
	 */
	@Nullable
	@ColorInt
	Integer backgroundColor;

	protected AbstractUIBParams(@NonNull Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	protected final P self() {
		// The unchecked cast holds as long as each concrete Params class passes its own type as P.
		return (P) this;
	}

	/**
	 * @return the object these params were built from, null for null params or when none was set
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public static <T> T getAssociatedObject(@Nullable AbstractUIBParams<?, ?> params) {
		// The cast to T is unchecked, so a wrong T fails with ClassCastException where the caller
		// assigns the result.
		return params == null ? null : (T) params.associatedObject;
	}

	public P setAssociatedObject(@Nullable Object associatedObject) {
		this.associatedObject = associatedObject;
		return self();
	}

	public P setOnClickListener(@Nullable View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return self();
	}

	public P setBackgroundColor(@ColorInt int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return self();
	}

	/**
	 * @return the block class, which is the class this Params class is nested in
	 */
	@NonNull
	@SuppressWarnings("unchecked")
	Class<? extends AbstractUIBlock> getBlockClass() {
		// Walking up superclasses also resolves a Params class declared outside any block, e.g. an
		// anonymous subclass of a nested Params class.
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			Class<?> enclosing = c.getEnclosingClass();
			if (enclosing != null && AbstractUIBlock.class.isAssignableFrom(enclosing)) {
				return (Class<? extends AbstractUIBlock>) enclosing;
			}
		}
		// Reached only when no class in the hierarchy is nested in an AbstractUIBlock subclass.
		throw new IllegalStateException(getClass().getName() + " is not nested in a UI block class");
	}

	@Nullable
	static CharSequence resolveText(@NonNull Context context, @Nullable CharSequence text, @Nullable Integer textResId) {
		// A non-zero resource id wins over the literal text; an id of 0 or null falls back to the
		// text.
		if (textResId != null && textResId != 0) {
			return context.getText(textResId);
		}
		return text;
	}
}
