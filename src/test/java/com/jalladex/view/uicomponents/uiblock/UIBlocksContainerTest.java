package com.jalladex.view.uicomponents.uiblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.oohlala.uclasol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIBlocksContainerTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void bottomDockedBlocksStayBelowBlocksAddedLater() {
		UIBlocksContainer container = new UIBlocksContainer(activity);
		UIBListSectionTitle first = container.addUIBlockItem(activity, UIBListSectionTitle.class);
		UIBWaitIndicator docked = container.addUIBlockItem(activity, UIBWaitIndicator.class, new UIBlocksContainer.UIBAddParams().setBottomDocked(true));
		UIBDescription later = container.addUIBlockItem(activity, UIBDescription.class, new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true));

		assertEquals(3, container.getChildCount());
		assertSame(first.getInflatedView(), container.getChildAt(0));
		assertSame(later.getInflatedView().getParent(), container.getChildAt(1));
		assertSame(docked.getInflatedView(), container.getChildAt(2));

		// The separator added after a block is hidden with it.
		later.setVisible(false);
		assertEquals(View.GONE, container.getChildAt(1).getVisibility());
	}

	@Test
	public void paramsCreateTheBlockTheyAreNestedInAndListRowsReuseIt() {
		UIBListSectionTitle block = UIBlocksContainer.createUIBlock(activity, new UIBListSectionTitle.Params(activity).setTitleText("Members"));
		TextView title = block.getInflatedView().findViewById(R.id.uib_section_title_text);
		assertEquals("Members", title.getText().toString());

		AbstractUIBlock reused = UIBlocksContainer.getAsViewHolder(activity, new UIBListSectionTitle.Params(activity).setTitleText("Leaders"), block.getInflatedView());
		assertSame(block, reused);
		assertEquals("Leaders", title.getText().toString());

		// A row of another kind is not reused.
		AbstractUIBlock other = UIBlocksContainer.getAsViewHolder(activity, new UIBHorizontalSeparator.Params(activity), block.getInflatedView());
		assertEquals(UIBHorizontalSeparator.class, other.getClass());
	}
}
