/*
 * Picks colors from app resources: a category color chosen by id from a resource array, and the
 * app's main theme colors taken from a school's or client's branding color.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.utils.DialogUtils;
import app.ui.utils.theme.ThemeColors;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.Client;
import com.jalladex.studentlifemobileapi.resource.School;

public class CategoryColors {

	public static int getCategoryColor(final Context context, final int id) {
		final int[] category_colors = loadCategoryColors(context);
		if (category_colors.length < 1) {
			return Color.BLACK;
		}
		// Wraps the id around the array: with 5 colors, id 7 gives index 2.
		return category_colors[id % category_colors.length];
	}
	
	public static void applyBranding(final Context context, @Nullable final Client client, @Nullable final School school, final boolean darkTheme) {
		if (client == null && school == null) {
			return;
		}
		
		// A school's branding color wins over the client's. A color string that can't be parsed
		// gives white, and the chosen color becomes both main colors.
		final int color = DialogUtils.parseColorOrDefault(school == null ? Client.getBrandingColor(client, darkTheme) : school.branding_color, Color.WHITE);
		
		ThemeColors.setMainColors(context, color, color);
	}

	@NonNull
	private static int[] loadCategoryColors(final Context context) {
		return context.getResources().getIntArray(R.array.categories_colors);
	}

}
