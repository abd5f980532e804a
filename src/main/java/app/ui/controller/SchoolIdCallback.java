/*
 * Receives the school ID typed for a chosen WlOverride and hands it, together with this callback,
 * to a SchoolIdAction that runs behind a loading progress dialog.
 */
package app.ui.controller;

import androidx.annotation.Nullable;

import com.oohlala.uclasol.R;

import app.ui.WlOverrides;

import com.jalladex.utils.ResultCallback;

class SchoolIdCallback implements ResultCallback<String> {

    final DevConsolePage page;
    final WlOverrides.WlOverride override;

    SchoolIdCallback(DevConsolePage page, WlOverrides.WlOverride override) {
        this.page = page;
        this.override = override;
    }

    @Override
    public void result(@Nullable final String schoolIdString) {
        AppController.ProgressTaskOptions options = new AppController.ProgressTaskOptions();
        options.setMessageRes(R.string.loading);
        // The raw string, which may be null or empty, is passed on unparsed.
        options.setAction(new SchoolIdAction(this, schoolIdString));
        page.appController.showProgressDialogOnUi(options);
    }

}
