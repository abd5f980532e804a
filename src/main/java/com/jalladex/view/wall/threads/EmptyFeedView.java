package com.jalladex.view.wall.threads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oohlala.uclasol.R;

import app.ui.utils.DialogUtils;
import app.ui.utils.ImageSources;

/**
 * Tells a user there are no threads to show through an image and text.
 */
public class EmptyFeedView {

	private final View rootView;
	private final ImageView imageView;
	private final TextView textView;
	
	public EmptyFeedView(Context context, ViewGroup root) {
		// Inflated against root without attaching, so the view gets layout params; updateState
		// reads them before the view is added as a footer.
		rootView = DialogUtils.getLayoutInflater(context).inflate(R.layout.component_empty_feed, root, false);
		imageView = rootView.findViewById(R.id.page_wall_tab_empty_feed_image);
		textView = rootView.findViewById(R.id.page_wall_tab_empty_feed_text);
	}
	
	public View getView() {
		return rootView;
	}
	
	/**
	 * Shows the view with the given image and text, or hides it and releases the image.
	 */
	public void updateState(Context context, boolean status, int imageId, int stringId) {
		ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
		if (status) {
			rootView.setVisibility(View.VISIBLE);
			
			ImageSources.setImage(context, imageView, imageId);
			textView.setText(stringId);
			
			
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		else {
			//if the content is to be removed from view, collapse the layout and remove the image
			rootView.setVisibility(View.GONE);
			
			// Drops the image while the view is hidden.
			imageView.setImageBitmap(null);
			
			// The view is collapsed to 1 pixel as well as GONE so the footer row takes no space.
			layoutParams.height = 1;
		}
		
		rootView.setLayoutParams(layoutParams);
	}
	
	

}
