package app.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;

import java.lang.ref.WeakReference;

/**
 * Hands every view the app inflates to its activity (see Host), once the inflation that made it
 * is complete: the views of an inflater obtained through wrap, and the content of the activity
 * after a setContentView bracketed by beginInflation / endInflation.
 */
public final class InflationInterceptor {

	/** An activity that wants to see (for instance theme) each inflated view. */
	public interface Host {
		void onViewInflated(@NonNull View view);
	}

	@Nullable
	private static WeakReference<Activity> installed;
	private static int depth;

	private InflationInterceptor() {}

	public static void install(@NonNull Activity activity) {
		installed = new WeakReference<>(activity);
	}

	@NonNull
	public static LayoutInflater wrap(@NonNull Context context, @NonNull LayoutInflater inflater) {
		if (inflater instanceof InterceptingInflater && inflater.getContext() == context) {
			return inflater;
		}
		return new InterceptingInflater(inflater, context);
	}

	public static void beginInflation() {
		depth++;
	}

	/** Ends a bracket; the outermost one hands the activity's whole content over. */
	public static void endInflation() {
		if (depth > 0) {
			depth--;
		}
		if (depth == 0) {
			final Activity activity = installed == null ? null : installed.get();
			if (activity != null) {
				dispatch(activity.findViewById(android.R.id.content));
			}
		}
	}

	static void dispatch(@Nullable View view) {
		final Activity activity = installed == null ? null : installed.get();
		if (view == null || !(activity instanceof Host)) {
			return;
		}
		dispatchTree((Host) activity, view);
	}

	private static void dispatchTree(@NonNull Host host, @NonNull View view) {
		host.onViewInflated(view);
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dispatchTree(host, group.getChildAt(i));
			}
		}
	}

	/** An inflater that reports what it inflated once the outermost inflation is over. */
	static final class InterceptingInflater extends LayoutInflater {

		private static final String[] CLASS_PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

		InterceptingInflater(@NonNull LayoutInflater original, @NonNull Context context) {
			super(original, context);
		}

		@Override
		public LayoutInflater cloneInContext(Context newContext) {
			return new InterceptingInflater(this, newContext);
		}

		@Override
		protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
			for (String prefix : CLASS_PREFIXES) {
				try {
					final View view = createView(name, prefix, attrs);
					if (view != null) {
						return view;
					}
				} catch (ClassNotFoundException e) {
					// try the next package
				}
			}
			return super.onCreateView(name, attrs);
		}

		@Override
		public View inflate(XmlPullParser parser, @Nullable ViewGroup root, boolean attachToRoot) {
			final int childrenBefore = root == null ? 0 : root.getChildCount();
			final View result;
			depth++;
			try {
				result = super.inflate(parser, root, attachToRoot);
			} finally {
				depth--;
			}
			if (depth == 0) {
				if (attachToRoot && root != null && result == root) {
					for (int i = childrenBefore; i < root.getChildCount(); i++) {
						dispatch(root.getChildAt(i));
					}
				} else {
					dispatch(result);
				}
			}
			return result;
		}
	}
}
