package app.ui.controller;

/**
 * Takes a picture with the camera once the camera permission is granted (after the privacy
 * prompt when the controller needs one).
 */
class CameraPickerTask implements Runnable {

	final AppController appController;
	final int pictureType;
	final boolean allowEdit;

	CameraPickerTask(AppController appController, int pictureType, boolean directAction) {
		this.appController = appController;
		this.pictureType = pictureType;
		this.allowEdit = directAction;
	}

	@Override
	public void run() {
		appController.activity.getPermissionHelper().requestPermission(5, true, appController.needsPermissions(), new Runnable() {
			@Override
			public void run() {
				appController.activity.captureImage(pictureType, allowEdit);
			}
		});
	}
}
