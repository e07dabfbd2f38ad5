/*
 * Waits out the popup delay, then posts a PopupShowTask to Launcher's UI thread, which shows the
 * popup centred unless the activity is finishing.
 */
package com.obralix.otajmatka.firststep;

import android.view.View;
import android.widget.PopupWindow;

class PopupDelayTask implements Runnable {

    final Launcher launcher;
    final PopupWindow popupWindow;
    final View contentView;

    PopupDelayTask(Launcher launcher, PopupWindow popupWindow, View contentView) {
        this.launcher = launcher;
        this.popupWindow = popupWindow;
        this.contentView = contentView;
    }

    @Override
    public void run() {
        launcher.runOnUiThread(new PopupShowTask(this));
    }
}
