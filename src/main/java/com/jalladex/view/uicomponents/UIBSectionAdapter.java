/*
 * Supplies the section adapter's title rows: each is a UIBListSectionTitle block, created once per
 * title view and given new params with the title on every bind.
 */
package com.jalladex.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.section.SectionAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * A section adapter whose section titles are list section title blocks.
 */
public abstract class UIBSectionAdapter<T> extends SectionAdapter<T> {

	protected UIBSectionAdapter(@NonNull Context context) {
		super(context);
	}

	@NonNull
	@Override
	protected View createSectionTitleView(@NonNull ViewGroup parent) {
		UIBListSectionTitle block = UIBlocksContainer.createUIBlock(context, UIBListSectionTitle.class);
		View view = block.getInflatedView();
		// Given RecyclerView layout params, so the title spans the list's width.
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	protected void bindSectionTitleView(@NonNull View view, @NonNull String title) {
		// Expects a view made by createSectionTitleView, and reads its block back from the
		// uiblock_tag.
		UIBListSectionTitle block = (UIBListSectionTitle) view.getTag(com.oohlala.uclasol.R.id.uiblock_tag);
		block.setParams(new UIBListSectionTitle.Params(context).setTitleText(title));
	}
}
