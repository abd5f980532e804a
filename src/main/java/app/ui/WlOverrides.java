/*
 * Reads the app's configuration from a bundled JSON raw resource, loaded once into cachedConfig
 * and then queried by key for the API URL, API key, client id, support email, locale and log
 * level. For one set of package names, loading also applies values from text files in a devFiles
 * folder under external app storage, fills credentials, and sets isGenericApp. The write methods
 * produce those files. Because the config is cached once per process, written values only take
 * effect the next time a process loads it. The version and app-name getters read the package
 * manager instead.
 */
package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;

import com.oohlala.uclasol.R;
import com.jalladex.utils.StringUtils;
import com.jalladex.utils.tuple.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WlOverrides {
	
	/**
	 * Username/password pairs read from credentials.json, appended when the config loads for a
	 * package in isGenericAppPackage's set. The list stays empty otherwise.
	 */
	public static final List<Pair<String, String>> credentials = new ArrayList<Pair<String, String>>();
	
	

	public static int getVersionNumber(final Context context) {
		try {
			// Takes the part before the first space, drops the dots and skips the first two
			// digits: "1.2.3 beta" becomes "123", then 3. Any failure returns 0, such as a name
			// with fewer than three digits, where substring gives an empty string that parseInt
			// rejects.
			final String[] version_parts = getVersionName(context).split(" ");
			return Integer.parseInt(version_parts[0].replaceAll("\\.", "").substring(2));
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}
	public static String getVersionName(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		// "???" is the fallback when the package info can't be read; getAppVersionName reads the
		// same field with the same fallback.
		return "???";
	}
	public static int getVersionCode(@NonNull final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}
	public static String getAppVersionName(@NonNull final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return "???";
	}
	public static String getApiKey(final Context context) {
		return getConfigString(context, "com.jalladex.ws.apikey");
	}
	public static String getApiUrl(final Context context) {
		return getConfigString(context, "com.jalladex.ws.url");
	}
	@Nullable
	public static Integer getClientId(final Context context) {
		return getConfigInt(context, "com.jalladex.clientid");
	}
	@NonNull
	public static String getEnvironmentName(final Context context) {
		final String api_url = getApiUrl(context);
		
		// Chooses a label by the configured URL's prefix; a URL matching none of the three
		// prefixes gives "???".
		if (api_url.startsWith("https://api")) {
			return "US";
		}
		if (api_url.startsWith("https://usstagingapi")) {
			return "STG";
		}
		if (api_url.startsWith("https://canapi")) {
			return "CAN";
		}
		
		return "???";
	}
	public static int getDebugLogsVerboseLevel(final Context context) {
		final Integer verbose_level = getConfigInt(context, "com.jalladex.debuglogsverboselevel");
		// A missing entry, or one getInt can't coerce, gives level 0.
		if (verbose_level == null) {
			return 0;
		}
		return verbose_level;
	}	
	
	/**
	 * Set only as a side effect of loading the config in applyOverrides, so it reads false until
	 * some config getter has run.
	 */
	public static boolean isGenericApp = false;
	
	public static boolean isGenericAppPackage(final Context context) {
		final String package_name = getPackageName(context);
		
		return "com.readyeducation.generic".equals(package_name) ||
				"com.readyeducation.generic.debug".equals(package_name) ||
				"com.readyeducation.generic.beta".equals(package_name);
	}
	public static String getAppName(final Context context) {
		final ApplicationInfo applicationInfo = context.getApplicationInfo();
	    return context.getPackageManager().getApplicationLabel(applicationInfo).toString();
	}
	public static String getPackageName(final Context context) {
		return context.getPackageName();
	}
	public static String getMarketUrl(final Context context) {
		return DialogUtils.getMetaDataString(context, "com.jalladex.googleplayservices.marketurl");
	}
	public static String getSupportEmail(final Context context) {
		return getConfigString(context, "com.jalladex.support.email");
	}
	public static String getEnforcedLocale(final Context context) {
		return getConfigString(context, "com.jalladex.enforced_locale");		
	}
	public static List<WlOverride> getWlOverrides(@NonNull final Context context) {
		final String override_dir = getOverrideDirectoryPath(context);
		// Requires the devFiles directory to exist, which ensureOverrideDirectory creates, even
		// though the list itself comes from the cached config.
		if (override_dir == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		
		
		final List<WlOverride> r = new ArrayList<WlOverride>();
		
		// Each array entry needs name, api_env_url and api_key. Any failure is caught and stops
		// parsing, keeping the entries read so far.
		try {
			final JSONArray overrides = cachedConfig.getJSONArray("com.jalladex.wl.overrides");
			for (int i = 0; i < overrides.length(); ++i) {
				r.add(new WlOverride(overrides.getJSONObject(i)));
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		
		
		return r;
	}	
	
	/**
	 * Assigned only in loadConfig and never cleared in this class.
	 */
	private static JSONObject cachedConfig;
	
	@Nullable
	private static File getDevFilesDirectory(@NonNull final Context context) {
		// getExternalFilesDir returns null when shared storage is unavailable, and callers treat a
		// null directory as having no override files.
		final File external_dir = context.getExternalFilesDir(null);
		if (external_dir == null) {
			return null;
		}
		return new File(external_dir.getAbsolutePath() + File.separator + "devFiles");
	}
	private static String getOverrideDirectoryPath(@NonNull final Context context) {
		final File f = getDevFilesDirectory(context);
		// A path that exists as a plain file also counts as missing.
		if (f == null || !f.isDirectory()) {
			return null;
		}
		return f.getAbsolutePath();
	}

	private static JSONObject loadConfig(final Context context) {
		if (cachedConfig == null) {
			synchronized (WlOverrides.class) {
				// Checked again under the class lock so that concurrent first calls parse the
				// resource only once.
				if (cachedConfig == null) {
					JSONObject config = null;
					try {
						config = new JSONObject(DialogUtils.readRawResource(context, R.raw.wl_config));
						
						applyOverrides(context, config);
						
					} catch (final Throwable e) {
						e.printStackTrace();
					} finally {
						// Runs even on failure. A parse failure leaves config null, so the next
						// call retries. An exception inside applyOverrides instead caches the
						// config with whatever overrides were applied before it.
						cachedConfig = config;
					}
				}
			}
		}
		
		return cachedConfig;
	}
	private static String getConfigString(final Context context, final String key) {
		final JSONObject config = loadConfig(context);
		if (config == null || !config.has(key)) {
			return null;
		}
		try {
			// JSONObject.getString coerces non-string values to text, so a numeric entry still
			// comes back as a string.
			return config.getString(key);
		} catch (final Throwable e) {
			e.printStackTrace();
			return null;
		}
	}	
	
	@Nullable
	private static Integer getConfigInt(final Context context, final String key) {
		final JSONObject config = loadConfig(context);
		if (config == null || !config.has(key)) {
			return null;
		}
		try {
			// getInt coerces doubles and numeric strings; a value it can't coerce gives null here.
			return config.getInt(key);
		} catch (final Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * One named API environment from the config's override array. The constructor throws
	 * JSONException when any of the three fields is missing.
	 */
	public static final class WlOverride {
		public final String name;
		public final String apiEnvUrl;
		public final String apiKey;
		
		WlOverride(final JSONObject o) throws JSONException {
			name = o.getString("name");
			apiEnvUrl = o.getString("api_env_url");
			apiKey = o.getString("api_key");
		}
	}
	
	@NonNull
	private static List<Pair<String, String>> loadCredentials(@NonNull final Context context) {
		final List<Pair<String, String>> r = new ArrayList<Pair<String, String>>();
		
		final String override_dir = getOverrideDirectoryPath(context);
		if (override_dir == null) {
			return r;
		}
		// Expects a JSON array of two-element arrays: [["a","b"]] gives one pair (a, b). A missing
		// directory or file gives an empty list.
		final File f = new File(override_dir + File.separator + "credentials.json");
		if (!f.exists()) {
			return r;
		}
		
		
		try {
			final JSONArray entries = new JSONArray(StringUtils.readFile(f));
			
			for (int i = 0; i < entries.length(); ++i) {
				final JSONArray element = entries.getJSONArray(i);
				final String username = element.getString(0);
				final String password = element.getString(1);
				
				r.add(new Pair<String, String>(username, password));
			}
		} catch (final Throwable e) {
			// A malformed entry stops parsing but keeps the pairs read before it.
			e.printStackTrace();
		}
		
		
		
		
		return r;
	}
	
	private static void applyOverrides(@NonNull final Context context, @NonNull final JSONObject config) throws IOException, JSONException {
		
		// Recorded before the early return, so packages outside the set also get a definite false.
		isGenericApp = isGenericAppPackage(context);
		
		if (!isGenericApp) {
			return;
		}
		
		
		final String override_dir = getOverrideDirectoryPath(context);
		
		credentials.addAll(loadCredentials(context));
		
		
		final File url_file = new File(override_dir + File.separator + "env_url.txt");
		final File key_file = new File(override_dir + File.separator + "api_key.txt");
		final File clientid_file = new File(override_dir + File.separator + "client_id.txt");
		
		final String url = StringUtils.readFile(url_file);
		final String key = StringUtils.readFile(key_file);
		final String clientid_str = StringUtils.readFile(clientid_file);
		// An empty client_id.txt, which writeOverrides writes for a null client id, means no
		// client id. Non-numeric text throws NumberFormatException, ending the overrides here.
		final Integer clientid = StringUtils.isEmpty(clientid_str) ? null : Integer.parseInt(clientid_str);
		
		
		final File forced_locale_file = new File(override_dir + File.separator + "forced_language.txt");
		// Applied before the URL/key check, so a forced locale takes effect even without an
		// environment override.
		if (forced_locale_file.exists()) {
			config.put("com.jalladex.enforced_locale", StringUtils.readFile(forced_locale_file));
		}
		
		
		// The URL and key are applied only as a pair; the client id goes with them.
		if (StringUtils.isEmpty(url) || StringUtils.isEmpty(key)) {
			return;
		}
		
		
		config.put("com.jalladex.ws.apikey", key);
		config.put("com.jalladex.ws.url", url);
		// org.json's put with a null value removes the key, so an empty client id file makes
		// getClientId return null rather than the bundled value.
		config.put("com.jalladex.clientid", clientid);
	}
	
	public static void ensureOverrideDirectory(@NonNull final Context context) {
		final File f = getDevFilesDirectory(context);
		if (f == null) {
			return;
		}
		if (!f.isDirectory()) {
			f.mkdirs();//create directory
		}
	}
	
	public static void writeOverrides(@NonNull final Context context, @Nullable final WlOverride override, @Nullable final Integer clientid) throws IOException {
		final String override_dir = getOverrideDirectoryPath(context);
		if (override_dir == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		
		
		
		
		final String url_path = override_dir + File.separator + "env_url.txt";
		final String key_path = override_dir + File.separator + "api_key.txt";
		final String clientid_path = override_dir + File.separator + "client_id.txt";
		
		// With no override, the three files are deleted. Otherwise the URL and key are written,
		// and a null client id is written as an empty file, which applyOverrides reads as no
		// client id.
		if (override == null) {
			//delete them
			new File(url_path).delete();
			new File(key_path).delete();
			new File(clientid_path).delete();
			
			
		} else {
			StringUtils.writeFile(url_path, override.apiEnvUrl.getBytes());
			StringUtils.writeFile(key_path, override.apiKey.getBytes());
			if (clientid == null) {
				StringUtils.writeFile(clientid_path, "".getBytes());
			} else {
				StringUtils.writeFile(clientid_path, Integer.toString(clientid).getBytes());
			}
		}
	}
	
	public static void writeForcedLanguage(@NonNull final Context context, @Nullable final String locale) throws IOException {
		final String override_dir = getOverrideDirectoryPath(context);
		if (override_dir == null) {
			throw new RuntimeException("Can't find wl override files directory");
		}
		
		final String locale_path = override_dir + File.separator + "forced_language.txt";
		
		if (locale == null) {
			// A null locale writes an empty file rather than deleting it, so the file still passes
			// applyOverrides' exists check.
			StringUtils.writeFile(locale_path, "".getBytes());
		} else {
			StringUtils.writeFile(locale_path, locale.getBytes());
		}
	}

}
