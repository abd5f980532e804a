package com.jalladex.view.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapter2Test {

	@Test
	public void eachParamsClassHasItsViewTypeAfterTheHeaderAndBeforeTheFooters() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecyclerAdapter2 adapter = new RecyclerAdapter2(activity, UIBHorizontalSeparator.Params.class, UIBListSectionTitle.Params.class);
		View header = new View(activity);
		View footer = new View(activity);
		adapter.setHeaderView(header);
		adapter.addFooterView(footer);
		adapter.addItem(new UIBListSectionTitle.Params(activity).setTitleText("A"));
		adapter.addItem(new UIBHorizontalSeparator.Params(activity));
		adapter.addItem(new UIBListSectionTitle.Params(activity).setTitleText("B"));

		assertEquals(5, adapter.getItemCount());
		assertEquals(1, adapter.getItemViewType(1));
		assertEquals(0, adapter.getItemViewType(2));
		assertEquals(1, adapter.getItemViewType(3));
		assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(4));

		FrameLayout parent = new FrameLayout(activity);
		RecyclerView.ViewHolder headerRow = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
		assertEquals(header.getParent(), headerRow.itemView);
		RecyclerView.ViewHolder titleRow = adapter.onCreateViewHolder(parent, adapter.getItemViewType(3));
		adapter.onBindViewHolder(titleRow, 3);
		assertTrue(titleRow.itemView.findViewById(com.oohlala.uclasol.R.id.uib_section_title_text) != null);
		assertEquals("B", ((android.widget.TextView) titleRow.itemView.findViewById(com.oohlala.uclasol.R.id.uib_section_title_text)).getText().toString());
	}
}
