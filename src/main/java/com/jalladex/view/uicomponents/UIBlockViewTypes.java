/*
 * Maps params classes to RecyclerView view types and builds and binds the matching block rows. The
 * declared classes keep their indexes, and classes met later are appended, so the types handed out
 * for a class stay the same for the life of the instance. The block class of a row is found from
 * the class its Params class is nested in.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBlock;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The view types of the block adapters: one per Params class, numbered in the order the classes
 * are declared, then in the order other classes are first met. Rows are block views.
 */
final class UIBlockViewTypes {

	@NonNull
	private final List<Class<?>> paramsClasses;

	@SafeVarargs
	UIBlockViewTypes(@NonNull Class<? extends AbstractUIBParams>... declaredParamsClasses) {
		// Copied into an ArrayList because getViewType appends to it, and the list from
		// Arrays.asList has a fixed size.
		this.paramsClasses = new ArrayList<Class<?>>(Arrays.asList(declaredParamsClasses));
	}

	int getViewType(@NonNull AbstractUIBParams<?, ?> params) {
		// Example: declared [A, B]; the first params of class C are appended and get type 2, and
		// later C params get 2 again.
		int viewType = paramsClasses.indexOf(params.getClass());
		if (viewType < 0) {
			paramsClasses.add(params.getClass());
			viewType = paramsClasses.size() - 1;
		}
		return viewType;
	}

	@NonNull
	RecyclerView.ViewHolder createRow(@NonNull Context context, @NonNull ViewGroup parent, int viewType) {
		// The viewType must be one this instance handed out; any other makes get throw.
		return createRow(context, paramsClasses.get(viewType));
	}

	/**
	 * @return a row showing params of this class
	 */
	@NonNull
	@SuppressWarnings("unchecked")
	static RecyclerView.ViewHolder createRow(@NonNull Context context, @NonNull Class<?> paramsClass) {
		AbstractUIBlock<?> block = UIBlocksContainer.createUIBlock(context, (Class<? extends AbstractUIBlock>) getBlockClass(paramsClass));
		// RecyclerView layout params make the block span the list's width.
		block.getInflatedView().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new BlockRow(block);
	}

	@SuppressWarnings("unchecked")
	static void bindRow(@NonNull RecyclerView.ViewHolder row, @NonNull AbstractUIBParams params) {
		((BlockRow) row).block.setParams(params);
	}

	/**
	 * @return the block class of a Params class: the class it is nested in
	 */
	@NonNull
	static Class<?> getBlockClass(@NonNull Class<?> paramsClass) {
		// Also walks up superclasses, so a Params subclass declared outside any block still
		// resolves through a nested Params class it extends.
		for (Class<?> c = paramsClass; c != null; c = c.getSuperclass()) {
			Class<?> enclosing = c.getEnclosingClass();
			if (enclosing != null && AbstractUIBlock.class.isAssignableFrom(enclosing)) {
				return enclosing;
			}
		}
		throw new IllegalArgumentException(paramsClass.getName() + " is not nested in a UI block class");
	}

	static final class BlockRow extends RecyclerView.ViewHolder {

		@NonNull
		final AbstractUIBlock block;

		BlockRow(@NonNull AbstractUIBlock<?> block) {
			super(block.getInflatedView());
			this.block = block;
		}
	}
}
