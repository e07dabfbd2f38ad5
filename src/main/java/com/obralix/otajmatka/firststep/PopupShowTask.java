package com.obralix.otajmatka.firststep;

import android.view.Gravity;

class PopupShowTask implements Runnable {

    final PopupDelayTask delayTask;

    PopupShowTask(PopupDelayTask delayTask) {
        this.delayTask = delayTask;
    }

    @Override
    public void run() {
        // if activity is finishing no point in showing the popup
        if (!delayTask.launcher.isFinishing()) {
            delayTask.popupWindow.showAtLocation(delayTask.contentView, Gravity.CENTER, 0, 0);
        }
    }
}
