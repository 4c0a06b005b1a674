package com.mivorio.dev297912.app285378;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * The screens' dialog 0: the About box that UiHelper's about item opens.
 */
final class DialogHelper {
    static Dialog createAboutDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.about)
                .setMessage(R.string.app_name)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** The About text never changes, so there is nothing to refresh before each show. */
    static void prepareAboutDialog(Dialog dialog) {
    }
}
