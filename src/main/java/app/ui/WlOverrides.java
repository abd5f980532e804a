package app.ui;
// Test-copy stand-in only (the real file needs classes that do not compile yet).
public class WlOverrides {
	public static String getApiKey(android.content.Context c) { return null; }
	public static String getApiUrl(android.content.Context c) { return null; }
}
