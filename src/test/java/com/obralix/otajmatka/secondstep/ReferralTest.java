/*
 * Checks that the referral screen shows the signed-in user's code from the "teraSession"
 * preferences, and that tapping share opens a chooser titled "Refer using" that wraps a plain-text
 * send carrying that code.
 */
package com.obralix.otajmatka.secondstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ReferralTest {

    @Test
    public void referralShowsTheCodeAndSharesItThroughTheChooser() {
        // commit() writes synchronously, so the activity built on the next line can already read
        // uId and the code REF1001.
        RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", 0).edit().putString("uId", "1").putString("uRCode", "REF1001").commit();
        Referral r = Robolectric.buildActivity(Referral.class).setup().get();
        assertEquals("REF1001", ((TextView) r.findViewById(R.id.tv_selfcode)).getText().toString());
        r.findViewById(R.id.tv_share).performClick();
        // The share click starts the chooser, not the send intent itself, so the send intent is
        // read back from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER + " Refer using", chooser.getAction() + " " + chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain Otaj Matka", send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Referral Code : REF1001"));
    }
}
