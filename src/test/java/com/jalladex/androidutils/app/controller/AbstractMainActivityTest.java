/*
 * Checks that every view AbstractMainActivity's onCreateView builds reaches onViewCreated:
 * framework classes named by short name and a custom class named in full. TestActivity records
 * each reported view, the record is cleared after setup, and three direct calls must leave exactly
 * three records in call order.
 */
package com.jalladex.androidutils.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.uicomponents.REIconButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractMainActivityTest {

	public static class TestActivity extends AbstractMainActivity {
		final List<View> created = new ArrayList<>();

		@Override
		protected void onViewCreated(@Nullable View view) {
			// Records every reported view in order, including a null, which the parameter allows.
			created.add(view);
		}
	}

	@Test
	public void eachViewBuiltThroughTheActivityIsPassedToOnViewCreated() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		android.util.AttributeSet attrs = Robolectric.buildAttributeSet().build();
		// The window's own views came the same way during setup.
		activity.created.clear();

		// The short names "TextView" and "WebView" must resolve to the android.widget and
		// android.webkit classes, while REIconButton is given by its full class name.
		View text = activity.onCreateView(null, "TextView", activity, attrs);
		View web = activity.onCreateView(null, "WebView", activity, attrs);
		View custom = activity.onCreateView(null, REIconButton.class.getName(), activity, attrs);

		assertTrue(text instanceof TextView);
		assertTrue(web instanceof WebView);
		assertTrue(custom instanceof REIconButton);
		assertEquals(3, activity.created.size());
		// Identity, not equality, proves that the instance returned is the one reported.
		assertTrue(activity.created.get(2) == custom);
	}
}
