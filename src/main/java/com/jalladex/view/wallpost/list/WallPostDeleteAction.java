/*
 * Runs when the delete entry is picked from a post's more menu. It shows a yes/no confirmation
 * alert over the adapter's activity and passes a DeleteConfirmListener, built from this action, as
 * the confirm action. The adapter and post fields are package-visible and travel with the action.
 */
package com.jalladex.view.wallpost.list;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.WallPost;

import app.ui.utils.DialogUtils;

class WallPostDeleteAction implements Runnable {

    final WallPostAdapter adapter;
    final WallPost post;

    WallPostDeleteAction(WallPostAdapter adapter, WallPost post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void run() {
        final DeleteConfirmListener listener = new DeleteConfirmListener(WallPostDeleteAction.this);
        DialogUtils.AlertDialogBuilder adb = new DialogUtils.AlertDialogBuilder(this.adapter.appController.getActivity());
        adb.setTitle(R.string.question_confirm_delete_title);
        adb.setMessage(R.string.question_confirm_delete_message);
        adb.setPositiveButtonText(R.string.yes);
        adb.setNegativeButtonText(R.string.no);
        adb.setConfirmAction(listener);
        DialogUtils.showAlertDialog(adb);
    }
}
