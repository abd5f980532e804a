/*
 * Static helpers for the main activity's UI: a width for laying out content, a calendar's color
 * with a theme fallback, text gravity from a row's alignment, extra screen-reader text for
 * new-item counts, and turning on the map's my-location layer. The width and permission helpers
 * reach the page manager and the permission helper through the activity. The other helpers read
 * only their arguments, theme colors and resources.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.controller.AppController;
import app.ui.utils.DialogUtils;
import app.ui.utils.accessibility.AccessibilityUtils;
import app.ui.utils.theme.ThemeColors;

import com.google.android.gms.maps.GoogleMap;
import com.oohlala.uclasol.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.view.page.BasePage;

public class ActivityHelper {
	
	/**
	 * Uses the measured width of the top page's view when both a controller and a top page exist,
	 * and the screen width from DialogUtils otherwise. Before the top page's view has been
	 * measured, its measured width is 0.
	 */
	public static float getContentWidth(@NonNull final MainActivity activity) {
		float contentWidth;
		final AppController controller = activity.getAppController();
		if (controller != null) {
			final BasePage topPage = controller.getPageManager().getPagesContainer().getTopPage();
			if (topPage != null) {
				contentWidth = topPage.getView().getMeasuredWidth();
			} else {
				contentWidth = DialogUtils.getScreenWidth(activity);
			}
		} else {
			contentWidth = DialogUtils.getScreenWidth(activity);
		}
        
        return contentWidth;
	}
	
	public static int getCalendarColor(@NonNull final Context context, @Nullable final UserCalendar calendar) {
		if (calendar == null) {
			return ThemeColors.getMainColor(context);
		}
		// A calendar whose color string fails to parse (parseColor gives null) falls back to the
		// theme's main color, the same as a null calendar.
		Integer color = DialogUtils.parseColor(calendar.color);
		if (color == null) {
			color = ThemeColors.getMainColor(context);
		}
		return color;
	}
	
	/**
	 * Matches align exactly and case-sensitively: "left" and "right" are also centered vertically.
	 * Any other value, including a null align, is centered both ways.
	 */
	public static int getAlignmentGravity(@Nullable final RRTRow row){
    	if(row == null) {
    		return Gravity.CENTER;
    	}
    	else if("left".equals(row.align))
    		return Gravity.LEFT|Gravity.CENTER_VERTICAL;
    	else if("right".equals(row.align))
    		return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
    	else
    		return Gravity.CENTER;
    }
	
	/**
	 * Returns text to append for screen readers, and it is empty unless a screen reader is on and
	 * the count is positive. For 3 items it is a space followed by the plural string chosen for 3
	 * and formatted with 3. The leading space separates it from the text it is appended to.
	 */
	public static String getNewItemsDescription(@NonNull final Context context, final int numberOfNewItems) {
		String ariaText = "";
       	
		if (AccessibilityUtils.isScreenReaderEnabled()) {
    		if (numberOfNewItems > 0) {
        		ariaText = " " + context.getResources().getQuantityString(R.plurals.accessibility_x_new_item, 
        				numberOfNewItems, numberOfNewItems);
        	}
    	}
		
		return ariaText;
	}
	
	/**
     * Enables the map's location layer, requesting the location permission first when it is not granted yet
     */
    public static void requestMapPermission(final MainActivity activity, @NonNull final GoogleMap map) {
    	
    	final Runnable granted = new Runnable() {
    		
			@Override
			public void run() {
				// Without the location permission, setMyLocationEnabled throws SecurityException,
				// so catching it keeps a missing or denied permission from crashing the caller.
				try {
					map.setMyLocationEnabled(true);
				} catch (final Throwable e) {//SecurityException
	        		e.printStackTrace();
	        	}
			}
		};
		
    	
    	if (!activity.getPermissionHelper().hasPermission(1)) {
    		//need permission
    		
    		//runs once the permission request is done
    		final Runnable afterPermission = new Runnable() {							
    			
    			@Override
				public void run() {
    				// Clears the tap listener so that later taps on the my-location button get the
    				// map's default handling instead of another request.
    				map.setOnMyLocationButtonClickListener((GoogleMap.OnMyLocationButtonClickListener)null);
    				granted.run();
				}
			};
    		
    		// The permission is requested only when the user taps the button, not here. Returning
    		// false lets the map go on with its default my-location handling.
    		map.setOnMyLocationButtonClickListener(() -> { //listen for taps on the my-location button
    			final AppController controller = activity.getAppController();
				if (controller == null) {
					return false;
				}
				boolean permissionsNeeded = controller.needsPermissions();
				
				// Passes the controller's needsPermissions flag along, with afterPermission as the
				// callback run when the request is done.
				activity.getPermissionHelper().requestPermission(1, true, permissionsNeeded, afterPermission);
    			return false;
    		});
    		
		} else {
			//already granted
			granted.run();
		}
    }
        
}
