package app.ui.controller;

/**
 * Opens the gallery of a {@link GalleryPickerTask} once its privacy prompt was accepted.
 */
class PermissionGrantedAction implements Runnable {

	private final GalleryPickerTask task;

	PermissionGrantedAction(GalleryPickerTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.appController.activity.pickImage(task.pickMode, task.allowEdit);
	}
}
