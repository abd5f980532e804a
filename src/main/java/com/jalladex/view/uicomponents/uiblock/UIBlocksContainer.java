/*
 * Vertical LinearLayout that builds UI blocks by reflection and inserts their views, keeping
 * bottom docked ones at the end. addUIBlockItem creates a block, optionally wraps it with a
 * separator, and then places it. The static createUIBlock and getAsViewHolder make or reuse blocks
 * whose views go elsewhere, such as list rows. Every block class used here needs a public
 * constructor that takes only a Context.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Vertical stack of UI blocks, in the order they are added. Bottom docked blocks stay below all
 * the others. Also creates blocks by class or by Params for pages that place them elsewhere.
 */
public class UIBlocksContainer extends LinearLayout {

	/**
	 * Number of docked views at the end of the children, which holds only while children are added
	 * through addUIBlockItem.
	 */
	private int bottomDockedCount = 0;

	public UIBlocksContainer(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public UIBlocksContainer(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@NonNull
	public <B extends AbstractUIBlock> B addUIBlockItem(@NonNull Context context, @NonNull Class<B> blockClass) {
		return addUIBlockItem(context, blockClass, new UIBAddParams());
	}

	@NonNull
	public <B extends AbstractUIBlock> B addUIBlockItem(@NonNull Context context, @NonNull Class<B> blockClass, @NonNull UIBAddParams addParams) {
		B block = createUIBlock(context, blockClass);
		View view = block.getInflatedView();
		if (addParams.separatorAfter) {
			// The block and its separator are shown and hidden together.
			LinearLayout wrapper = new LinearLayout(context);
			wrapper.setOrientation(VERTICAL);
			// A block hidden when built stays hidden through its wrapper, which now shows and hides it.
			wrapper.setVisibility(view.getVisibility());
			view.setVisibility(VISIBLE);
			wrapper.addView(view);
			wrapper.addView(LayoutInflater.from(context).inflate(R.layout.uib_horizontal_separator, wrapper, false));
			block.outerView = wrapper;
			view = wrapper;
		}
		if (addParams.bottomDocked) {
			// Docked views are appended, so they keep their add order beneath any earlier docked
			// ones.
			addView(view);
			bottomDockedCount++;
		} else {
			// Inserted just above the docked views: with 4 children of which 1 is docked, the
			// index is 3.
			addView(view, getChildCount() - bottomDockedCount);
		}
		return block;
	}

	/**
	 * Creates an unbound block through its public (Context) constructor.
	 */
	@NonNull
	public static <B extends AbstractUIBlock> B createUIBlock(@NonNull Context context, @NonNull Class<B> blockClass) {
		try {
			// getConstructor finds only public constructors, so a non-public one ends in the
			// ReflectiveOperationException branch.
			return blockClass.getConstructor(Context.class).newInstance(context);
		} catch (InvocationTargetException e) {
			// The constructor's own runtime exception is rethrown unwrapped, while a checked
			// exception or an Error is wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException("Cannot create " + blockClass.getName(), cause);
		} catch (ReflectiveOperationException e) {
			// Reached when the class has no public (Context) constructor, is abstract or can't be
			// accessed.
			throw new IllegalArgumentException("No public (Context) constructor in " + blockClass.getName(), e);
		}
	}

	/**
	 * Creates the block that shows the given params, bound to them.
	 */
	@NonNull
	@SuppressWarnings("unchecked")
	public static <B extends AbstractUIBlock> B createUIBlock(@NonNull Context context, @NonNull AbstractUIBParams<B, ?> params) {
		// The unchecked cast relies on params.getBlockClass() naming a B.
		B block = (B) createUIBlock(context, params.getBlockClass());
		block.setParams(params);
		return block;
	}

	/**
	 * For list adapters: reuses the block of convertView when it shows the same kind of params,
	 * otherwise creates a new one, and binds it to params.
	 */
	@NonNull
	@SuppressWarnings("unchecked")
	public static AbstractUIBlock getAsViewHolder(@NonNull Context context, @NonNull AbstractUIBParams params, @Nullable View convertView) {
		Object tag = convertView == null ? null : convertView.getTag(R.id.uiblock_tag);
		// This is an exact class match, so a block of a subclass or superclass of the wanted class
		// is not reused.
		if (tag != null && tag.getClass() == params.getBlockClass()) {
			AbstractUIBlock block = (AbstractUIBlock) tag;
			block.setParams(params);
			return block;
		}
		return createUIBlock(context, (AbstractUIBParams<AbstractUIBlock, ?>) params);
	}

	public static class UIBAddParams {

		boolean separatorAfter = false;
		boolean bottomDocked = false;

		public UIBAddParams setSeparatorAfter(boolean separatorAfter) {
			this.separatorAfter = separatorAfter;
			return this;
		}

		public UIBAddParams setBottomDocked(boolean bottomDocked) {
			this.bottomDocked = bottomDocked;
			return this;
		}
	}
}
