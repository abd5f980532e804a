package app.ui.controller;
public class AppController {
  public static void trackAction(android.content.Context c, com.jalladex.controller.service.analytics.AnalyticsAction a, Integer e){}
  public static void openUrl(android.app.Activity a, String u){}
  public android.app.Activity getActivity(){return null;}
  public static AppController fromContext(android.content.Context c){return null;}
  
}
