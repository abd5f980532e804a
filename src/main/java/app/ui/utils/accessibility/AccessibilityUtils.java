/*
 * Null-tolerant wrappers over View and AccessibilityManager calls. The screen-reader state is
 * cached in a volatile flag that refreshAccessibility sets and every getter reads, so it is only
 * as current as the last refresh. Traversal order is built by pointing each view at the id before
 * it, with ids looked up under a root.
 */
package app.ui.utils.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Screen-reader helpers: whether one is on (read by refreshAccessibility), which views it sees,
 * their descriptions, the order it visits them in, and where its focus goes.
 */
public final class AccessibilityUtils {

	/** How a view takes part in accessibility (View.IMPORTANT_FOR_ACCESSIBILITY_*). */
	public enum AccessibilityMode {
		AUTO(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO),
		YES(View.IMPORTANT_FOR_ACCESSIBILITY_YES),
		/** The view itself is skipped; its children stay reachable. */
		NO(View.IMPORTANT_FOR_ACCESSIBILITY_NO),
		/** The view and everything inside it are hidden. */
		NO_HIDE_DESCENDANTS(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

		final int importance;

		AccessibilityMode(int importance) {
			this.importance = importance;
		}
	}

	/**
	 * Volatile so a value written by a refresh on one thread is seen by reads on another; false
	 * until the first refresh.
	 */
	private static volatile boolean screenReaderEnabled;

	private AccessibilityUtils() {}

	/** Reads again whether a screen reader (touch exploration) is on. */
	public static void refreshAccessibility(@NonNull Context context) {
		final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Needs both accessibility and touch exploration on; with no manager the flag is false.
		screenReaderEnabled = manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
	}

	/** As of the last refreshAccessibility. */
	public static boolean isScreenReaderEnabled() {
		return screenReaderEnabled;
	}

	public static boolean isAccessibilityEnabled() {
		return isScreenReaderEnabled();
	}

	public static boolean isEnabled() {
		return isScreenReaderEnabled();
	}

	/**
	 * A null view is ignored, as in every setter here.
	 */
	public static void setImportantForAccessibility(@Nullable View view, @NonNull AccessibilityMode mode) {
		if (view != null) {
			view.setImportantForAccessibility(mode.importance);
		}
	}

	public static void setImportance(@Nullable View view, @NonNull AccessibilityMode mode) {
		setImportantForAccessibility(view, mode);
	}

	public static void setAccessibilityMode(@Nullable View view, @NonNull AccessibilityMode mode) {
		setImportantForAccessibility(view, mode);
	}

	public static void setDescription(@Nullable View view, @Nullable CharSequence description) {
		if (view != null) {
			view.setContentDescription(description);
		}
	}

	public static void setDescriptionRes(@Nullable View view, @StringRes int descriptionRes) {
		if (view != null) {
			view.setContentDescription(view.getContext().getText(descriptionRes));
		}
	}

	/** A hint read after the view's description, e.g. what a tap does. */
	public static void setAccessibilityHint(@Nullable View view, @Nullable final CharSequence hint) {
		if (view == null) {
			return;
		}
		// Replaces any delegate already set on the view; the hint is added after the default node
		// info is filled in.
		view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				info.setHintText(hint);
			}
		});
	}

	/**
	 * The views with these ids, looked up inside root, are visited in the order given: each one
	 * after the one before it.
	 */
	public static void setAccTravOrder(@Nullable View root, @Nullable int[] viewIds) {
		if (root == null || viewIds == null) {
			return;
		}
		// Starts at 1 because the first id has nothing before it: {a, b, c} makes b follow a and c
		// follow b; an array of zero or one id changes nothing.
		for (int i = 1; i < viewIds.length; i++) {
			final View view = root.findViewById(viewIds[i]);
			// A missing view is skipped, but the next one is still set to follow its id.
			if (view != null) {
				view.setAccessibilityTraversalAfter(viewIds[i - 1]);
			}
		}
	}

	public static void setTraversalOrder(@Nullable View root, @Nullable int[] viewIds) {
		setAccTravOrder(root, viewIds);
	}

	/** The view is visited first, then the views with these ids, in order. */
	public static void setAccessibilityIds(@Nullable View view, @Nullable int[] nextViewIds) {
		if (view == null || nextViewIds == null || nextViewIds.length == 0) {
			return;
		}
		// The view goes before the first id, then the chain among the ids is set from the view's
		// root, giving view, a, b for {a, b}.
		view.setAccessibilityTraversalBefore(nextViewIds[0]);
		setAccTravOrder(view.getRootView(), nextViewIds);
	}

	/** Moves the screen reader's focus to the view (or clears it from the view). */
	public static void setAccessibilityFocus(@Nullable View view, boolean focus) {
		if (view == null) {
			return;
		}
		if (focus) {
			// The focus event follows the action so that listeners for focus events are told too.
			view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
			view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		} else {
			view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
		}
	}
}
