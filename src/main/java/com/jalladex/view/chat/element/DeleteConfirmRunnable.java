/*
 * Shows a yes/no alert asking whether to delete a conversation, and binds a DeleteConfirmAction
 * built from this runnable to the positive button, keeping the inbox component and inbox in
 * package-visible final fields.
 */
package com.jalladex.view.chat.element;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.UserInbox;
import app.ui.utils.DialogUtils;

/*
 * Asks for confirmation before the conversation is deleted.
 */
class DeleteConfirmRunnable implements Runnable {

	/**
	 * Supplies the controller whose activity the alert is built on.
	 */
	final InboxComponent				inboxComponent;
	final UserInbox 	inbox;
	
	DeleteConfirmRunnable(InboxComponent inboxComponent, UserInbox inbox) {
		this.inboxComponent = inboxComponent;
		this.inbox = inbox;
	}
	
	@Override
	public void run() {
		final DialogUtils.AlertDialogBuilder b = new DialogUtils.AlertDialogBuilder(inboxComponent.controller.getActivity());
		b.setTitle(R.string.delete_conversation);
		b.setMessage(R.string.delete_conversation_confirmation_message);
		b.setPositiveText(R.string.yes);
		b.setNegativeText(R.string.no);
		b.setPositiveAction(new DeleteConfirmAction(this));
		
		// Nothing is deleted here; choosing the negative button only dismisses the alert.
		DialogUtils.showAlert(b);
	}
	
}
