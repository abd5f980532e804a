/*
 * Resolves each kind of image source into what an ImageView shows. A drawable URL becomes a
 * resource id when an ImageSource is built, so setImage branches only on bitmap, resource id or
 * location. A location is looked up in a shared memory cache. On a miss, the view shows the
 * placeholder and is tagged with the location while a three-thread pool runs load. The result is
 * then cached and posted to the main thread, where it is shown only if the tag still names that
 * location.
 */
package app.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.oohlala.uclasol.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where an image comes from (a web URL, a bundled drawable, a file or a bitmap in memory) and how
 * it gets into an ImageView: web and file images load in the background, with a plain
 * placeholder shown until they arrive or when they fail.
 */
public final class ImageSources {

	/** URL form of a bundled drawable, so a drawable can travel where a URL is expected. */
	private static final String DRAWABLE_URL_PREFIX = "drawable://";

	/**
	 * Longest side in pixels a decoded bitmap keeps; larger images are sampled down by powers of
	 * two.
	 */
	private static final int MAX_DECODE_SIDE = 2048;

	private static final ExecutorService loader = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Capacity counts bytes, since sizeOf returns each bitmap's byte count: a 1000 by 1000
	 * ARGB_8888 bitmap takes 4,000,000, so four fit in the 16 MiB.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private ImageSources() {}

	/** One image: exactly one of url, resId (when > 0) and bitmap is set. */
	public static class ImageSource {

		@Nullable public final String url;
		@DrawableRes public final int resId;
		@Nullable public final Bitmap bitmap;

		/** A web URL, a file path, or a URL made by toResourceUrl. Null or empty shows the placeholder. */
		public ImageSource(@Nullable String url) {
			final Integer res = parseResourceUrl(url);
			this.url = res == null ? url : null;
			this.resId = res == null ? 0 : res;
			this.bitmap = null;
		}

		public ImageSource(@DrawableRes int resId) {
			this.url = null;
			this.resId = resId;
			this.bitmap = null;
		}

		public ImageSource(@Nullable Bitmap bitmap) {
			this.url = null;
			this.resId = 0;
			this.bitmap = bitmap;
		}
	}

	@NonNull
	public static String toResourceUrl(@DrawableRes int resId) {
		return DRAWABLE_URL_PREFIX + resId;
	}

	@NonNull
	public static String drawableUrl(@DrawableRes int resId) {
		return toResourceUrl(resId);
	}

	@Nullable
	static Integer parseResourceUrl(@Nullable String url) {
		// Any other string, or the prefix followed by no int, gives null and so is treated as an
		// ordinary location.
		if (url == null || !url.startsWith(DRAWABLE_URL_PREFIX)) {
			return null;
		}
		try {
			return Integer.parseInt(url.substring(DRAWABLE_URL_PREFIX.length()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static void setImage(@NonNull Context context, @NonNull ImageView imageView, @DrawableRes int resId) {
		setImage(context, imageView, new ImageSource(resId));
	}

	public static void applyDrawable(@NonNull Context context, @NonNull ImageView imageView, @DrawableRes int resId) {
		setImage(context, imageView, resId);
	}

	public static void loadInto(@NonNull Context context, @NonNull ImageView imageView, @DrawableRes int resId) {
		setImage(context, imageView, resId);
	}

	/**
	 * Shows the image. A drawable or bitmap shows at once; a URL or file shows the placeholder
	 * first and the picture once loaded, unless the view was given another image meanwhile.
	 */
	public static void setImage(@NonNull Context context, @NonNull final ImageView imageView, @Nullable ImageSource source) {
		// Cleared first, so a load begun for this view's previous source finds its key gone and
		// does not overwrite the new image.
		imageView.setTag(R.id.image_sources_pending_key, null);
		if (source == null) {
			showPlaceholder(context, imageView);
		} else if (source.bitmap != null) {
			imageView.setImageBitmap(source.bitmap);
		} else if (source.resId > 0) {
			imageView.setImageDrawable(ContextCompat.getDrawable(context, source.resId));
		} else if (source.url == null || source.url.trim().isEmpty()) {
			showPlaceholder(context, imageView);
		} else {
			// Trimmed so that a location with or without surrounding spaces shares one cache
			// entry.
			final String key = source.url.trim();
			final Bitmap cached = cache.get(key);
			if (cached != null) {
				imageView.setImageBitmap(cached);
				return;
			}
			showPlaceholder(context, imageView);
			imageView.setTag(R.id.image_sources_pending_key, key);
			loader.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = load(key);
					if (bitmap == null) {
						return;
					}
					// Cached even when the view has moved on, so a later request is served at
					// once; LruCache locks itself, so this put needs no lock.
					cache.put(key, bitmap);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (key.equals(imageView.getTag(R.id.image_sources_pending_key))) {
								imageView.setTag(R.id.image_sources_pending_key, null);
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
	}

	private static void showPlaceholder(@NonNull Context context, @NonNull ImageView imageView) {
		imageView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.very_light_gray)));
	}

	/** The bitmap at a web URL, a file: URL or a file path; null when it cannot be had. */
	@Nullable
	static Bitmap load(@NonNull String location) {
		try {
			final byte[] bytes;
			// Only http and https go over the network; any other string is read as a file.
			if (location.startsWith("http://") || location.startsWith("https://")) {
				final HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				try {
					// Any status outside 200 to 299, such as 404, gives null.
					if (connection.getResponseCode() / 100 != 2) {
						return null;
					}
					bytes = readAll(connection.getInputStream());
				} finally {
					connection.disconnect();
				}
			} else {
				final String path = location.startsWith("file://") ? location.substring("file://".length()) : location;
				bytes = readAll(new java.io.FileInputStream(path));
			}
			final BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			int sample = 1;
			// A 5000 by 3000 image tries 1, then 2 (2500 is still above 2048), and stops at 4,
			// decoding to about 1250 by 750.
			while (bounds.outWidth / sample > MAX_DECODE_SIDE || bounds.outHeight / sample > MAX_DECODE_SIDE) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Throwable t) {
			return null;
		}
	}

	@NonNull
	private static byte[] readAll(@NonNull InputStream in) throws java.io.IOException {
		// Closes the stream it is given, so load need not close it itself.
		try (InputStream input = in) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			int n;
			while ((n = input.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
