/*
 * On dialog cancel, cancels the screen's current task with interruption, then updates progress,
 * hides refreshing and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio41221 radio;

    TaskCancelListener(Radio41221 radio) {
        this.radio = radio;
    }

	public final void onCancel(DialogInterface dialog) {
		if (radio.currentTask != null) {
			radio.currentTask.cancel(true);
			radio.updateProgress();
			radio.hideRefreshing();                             
			radio.removeDialog(3);
        }
    }
}
