/*
 * Runs the gallery choice in the photo picker. When AppController.needsPermissions holds, it shows
 * a privacy prompt for the "AppManagedPermissions" group and passes itself to
 * PermissionGrantedAction. Otherwise it calls the activity's pickImage at once.
 */
package app.ui.controller;

import com.oohlala.uclasol.R;

import app.permission.PermissionRequestOptions;
import app.permission.PrivacyPromptHelper;

class GalleryPickerTask implements Runnable {

	final AppController appController;
	final int pickMode;
	/**
	 * Holds the directAction flag from the picker dialog; it is passed to pickImage as its second
	 * argument.
	 */
	final boolean allowEdit;

	GalleryPickerTask(AppController appController, int pickMode, boolean directAction) {
		this.appController = appController;
		this.pickMode = pickMode;
		this.allowEdit = directAction;
	}
	
	@Override
	public void run() {
		if(appController.needsPermissions()){
		    PrivacyPromptHelper prompter = new PrivacyPromptHelper(appController.activity);
		    PermissionRequestOptions opt = new PermissionRequestOptions(R.string.ct_privacy_prompt_gallery_title, R.string.ct_privacy_prompt_gallery_message);
		    opt.setPermissionGroup("AppManagedPermissions");
		    prompter.show(opt, new PermissionGrantedAction(this), null);
		}
		else {
			appController.activity.pickImage(pickMode, allowEdit);
		}
	}
    
}
