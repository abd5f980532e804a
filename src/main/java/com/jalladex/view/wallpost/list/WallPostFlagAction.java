/*
 * Runs when the flag entry is picked from a post's more menu. It shows a yes/no flag confirmation
 * alert over the adapter's activity and passes a FlagConfirmListener, built from this action, as
 * the confirm action. The adapter and post fields are package-visible and travel with it.
 */
package com.jalladex.view.wallpost.list;

import com.oohlala.uclasol.R;
import com.jalladex.studentlifemobileapi.resource.WallPost;

import app.ui.utils.DialogUtils;

class WallPostFlagAction implements Runnable {

    final WallPostAdapter adapter;
    final WallPost post;

    WallPostFlagAction(WallPostAdapter adapter, WallPost post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void run() {
        final FlagConfirmListener listener = new FlagConfirmListener(this);
        DialogUtils.AlertDialogBuilder adb = new DialogUtils.AlertDialogBuilder(adapter.appController.getActivity());
        adb.setTitle(R.string.question_confirm_flag_post_title);
        adb.setMessage(R.string.question_confirm_flag_post_message);
        adb.setPositiveButtonText(R.string.yes);
        adb.setNegativeButtonText(R.string.no);
        adb.setConfirmAction(listener);
        DialogUtils.showAlertDialog(adb);
    }
}
