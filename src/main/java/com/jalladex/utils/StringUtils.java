/*
 * Collects static helpers used across the app: string checks and equality that accept null, number
 * and text formatting, file reading and writing, monitor waits and sleeps that keep the interrupt
 * flag, and day and epoch conversions in the default time zone. It also resolves HTTP redirects
 * and strips accents for search matching. No state is kept apart from the two compiled patterns,
 * and several pairs, such as isEmpty and isNullOrEmpty, give the same result.
 */
package com.jalladex.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Small helpers for strings, values that may be null, files, time and threads.
 */
public final class StringUtils {

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+'-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	private StringUtils() {
	}

	public static boolean isEmpty(@Nullable final CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(@Nullable final CharSequence s) {
		return isEmpty(s);
	}

	public static boolean isNotEmpty(@Nullable final CharSequence s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(@Nullable final CharSequence s) {
		// trim drops spaces and control characters, so a string of only spaces counts as blank
		// even though isEmpty says it is not.
		return s == null || s.toString().trim().isEmpty();
	}

	public static boolean isNullOrBlank(@Nullable final CharSequence s) {
		return isBlank(s);
	}

	@Nullable
	public static String trim(@Nullable final String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * The text with its first letter in upper case.
	 */
	@NonNull
	public static String capitalize(@NonNull final String s) {
		if (s.isEmpty()) {
			return s;
		}
		// Only the first character changes, using the default locale: "hELLO" becomes "HELLO".
		return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
	}

	public static boolean isValidEmail(@Nullable final CharSequence email) {
		// Surrounding spaces are trimmed before matching.
		return email != null && EMAIL_PATTERN.matcher(email.toString().trim()).matches();
	}

	public static boolean equalsNullable(@Nullable final Object a, @Nullable final Object b) {
		return Objects.equals(a, b);
	}

	public static boolean areEqual(@Nullable final Object a, @Nullable final Object b) {
		return Objects.equals(a, b);
	}

	public static boolean objectsEqual(@Nullable final Object a, @Nullable final Object b) {
		return Objects.equals(a, b);
	}

	public static boolean equals(@Nullable final Object a, @Nullable final Object b) {
		return Objects.equals(a, b);
	}

	public static boolean equal(@Nullable final Object a, @Nullable final Object b) {
		return Objects.equals(a, b);
	}

	public static int hashNullable(@Nullable final Object o) {
		return o == null ? 0 : o.hashCode();
	}

	/**
	 * Null sorts before any value.
	 */
	public static <T extends Comparable<T>> int compareNullable(@Nullable final T a, @Nullable final T b) {
		// E.g. compareNullable(null, "a") is -1 and compareNullable(null, null) is 0.
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}

	/**
	 * The values joined with commas, as request parameters and iCal rules take them.
	 */
	@NonNull
	public static String join(@NonNull final Collection<?> values) {
		return join(values, ",");
	}

	@NonNull
	public static String join(@NonNull final Collection<?> values, @NonNull final String separator) {
		final StringBuilder sb = new StringBuilder();
		final Iterator<?> it = values.iterator();
		while (it.hasNext()) {
			sb.append(it.next());
			// The separator goes only between items: [1, 2, 3] gives "1,2,3", and a single item
			// gives just that item.
			if (it.hasNext()) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	/**
	 * The number with leading zeros up to the given width: padNumber(7, 2) is "07".
	 */
	@NonNull
	public static String padNumber(final int number, final int width) {
		// The digits alone are padded and the sign is put in front afterwards, so padNumber(-7, 3)
		// is "-007"; numbers already wider than width stay as they are.
		final StringBuilder sb = new StringBuilder(Integer.toString(Math.abs(number)));
		while (sb.length() < width) {
			sb.insert(0, '0');
		}
		return number < 0 ? "-" + sb : sb.toString();
	}

	@NonNull
	public static int[] toIntArray(@NonNull final List<Integer> values) {
		final int[] r = new int[values.size()];
		for (int i = 0; i < r.length; ++i) {
			// Unboxing throws NullPointerException if an element is null.
			r[i] = values.get(i);
		}
		return r;
	}

	/**
	 * The number a string holds, or 0 when it holds none.
	 */
	public static int toInt(@Nullable final String s) {
		try {
			// Trims first, so " 42 " gives 42; "4.2" or a value beyond int range gives 0.
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (final NumberFormatException e) {
			return 0;
		}
	}

	@Nullable
	public static byte[] toBytes(@Nullable final String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The text a list shows as a section header.
	 */
	@NonNull
	public static String formatHeader(@NonNull final String title) {
		return title.toUpperCase(Locale.getDefault());
	}

	@Nullable
	public static String readFile(@NonNull final File f) throws IOException {
		// A missing file gives null rather than an exception; read errors still throw.
		if (!f.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(f)) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[8192];
			int n;
			// Every chunk is collected before decoding, so a multi-byte UTF-8 character split
			// across two 8 KB reads still decodes correctly.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	public static void writeFile(@NonNull final String path, @NonNull final byte[] data) throws IOException {
		// FileOutputStream replaces any existing content of the file.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
		}
	}

	public static void closeQuietly(@Nullable final Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (final IOException e) {
			// The failure is printed and swallowed, so this can be called from cleanup code.
			e.printStackTrace();
		}
	}

	/**
	 * Waits on the object's monitor; the caller holds it. An interrupt ends the wait.
	 */
	public static void waitOn(@NonNull final Object lock) {
		try {
			// The caller must hold the monitor, or wait throws IllegalMonitorStateException. A
			// notify, an interrupt or a spurious wake-up all return, so callers recheck their
			// condition in a loop; the interrupt flag is set again for code further up.
			lock.wait();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void pause(final long millis) {
		try {
			// An interrupt cuts the sleep short, and the flag is set again for the caller.
			Thread.sleep(millis);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@NonNull
	public static TimeZone getDefaultTimeZone() {
		return TimeZone.getDefault();
	}

	public static long toEpochSeconds(final long millis) {
		// Truncates toward zero: 1999 ms gives 1.
		return millis / 1000L;
	}

	/**
	 * Epoch seconds written as text, or null when the text is no number.
	 */
	@Nullable
	public static Long parseEpochSeconds(@Nullable final String s) {
		if (s == null) {
			return null;
		}
		try {
			// Unlike toInt, text that is not a number gives null, so callers can tell a missing
			// value from zero.
			return Long.parseLong(s.trim());
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Midnight, in the default time zone, of the day the time falls in.
	 */
	public static long getStartOfDay(final long millis) {
		// Clears the time fields in the default zone, e.g. 14:35 on some day gives 00:00 local
		// time of that day, which can differ from midnight UTC.
		final Calendar c = new GregorianCalendar(getDefaultTimeZone());
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static long getDayStart(final long millis) {
		return getStartOfDay(millis);
	}

	/**
	 * Follows the URL's redirects and gives the address they end at; the URL itself when it does
	 * not redirect or can't be reached. Network work: call it off the UI thread.
	 */
	@Nullable
	public static String resolveUrl(@Nullable final String url) {
		String current = url;
		// Follows at most five redirects; after the fifth, the address reached so far is returned
		// even if it redirects again.
		for (int hops = 0; current != null && hops < 5; ++hops) {
			HttpURLConnection c = null;
			try {
				c = (HttpURLConnection) new URL(current).openConnection();
				// Redirects are followed by hand, so each Location can be read and the hops
				// counted.
				c.setInstanceFollowRedirects(false);
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				final int code = c.getResponseCode();
				final String location = c.getHeaderField("Location");
				// Any status outside 3xx, or a 3xx without a Location, ends the walk at the
				// current address.
				if (code < 300 || code >= 400 || location == null) {
					return current;
				}
				// A relative Location such as /next is resolved against the address that sent it.
				current = new URL(new URL(current), location).toString();
			} catch (final Exception e) {
				// Any failure, such as a malformed address, a timeout or a scheme that is not
				// HTTP, stops at the current address.
				return current;
			} finally {
				if (c != null) {
					// Disconnecting in finally frees the connection on every hop, including the
					// early returns.
					c.disconnect();
				}
			}
		}
		return current;
	}

	/**
	 * Makes texts comparable for searching: lower case, accents removed.
	 */
	public static class TextMatcher {
		private static final Pattern MARKS = Pattern.compile("\\p{M}+");

		@NonNull
		public String normalize(@Nullable final String text) {
			if (text == null) {
				return "";
			}
			// NFD splits accented letters into a base letter and combining marks, which MARKS
			// removes, so "Café" becomes "cafe".
			return MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("").toLowerCase(Locale.getDefault());
		}
	}
}
