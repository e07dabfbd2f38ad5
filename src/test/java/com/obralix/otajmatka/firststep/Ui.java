/*
 * Test helpers for the first-step screens. One clicks a button, waits until the toast count rises,
 * and reads the text view of the newest toast's custom layout. The other polls the application's
 * started-activity queue until an intent appears.
 */
package com.obralix.otajmatka.firststep;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.Waits;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reads what the first-step screens show: CustomToast text and the next started activity. */
final class Ui {

    private Ui() {
    }

    static String toastAfter(View button) {
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        Waits.until(() -> ShadowToast.shownToastCount() > shown);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    static Intent next() {
        Intent[] next = new Intent[1];
        // The assignment sits inside the condition so that the intent found on the passing poll is
        // the one returned.
        Waits.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static String started() {
        return next().getComponent().getClassName();
    }
}
