/*
 * Deletes the conversation in the given confirmation's inbox by passing that inbox to its inbox
 * component's deleteConversation.
 */
package com.jalladex.view.chat.element;

/**
 * Runs once the user confirmed deleting a conversation.
 */
class DeleteConfirmAction implements Runnable {
	
	private final DeleteConfirmRunnable confirmation;
	
	DeleteConfirmAction(DeleteConfirmRunnable confirmation) {
		this.confirmation = confirmation;
	}
	
	@Override
	public void run() {
		confirmation.inboxComponent.deleteConversation(confirmation.inbox);
	}
}
