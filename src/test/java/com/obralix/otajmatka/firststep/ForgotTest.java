/*
 * Runs Forgot against the backend that TestApplication starts. Each check builds a new screen,
 * types a user id, clicks the forgot button and compares Ui.toastAfter's string with the expected
 * message.
 */
package com.obralix.otajmatka.firststep;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ForgotTest {

    private static String ask(String user) {
        Forgot forgot = Robolectric.buildActivity(Forgot.class).setup().get();
        ((EditText) forgot.findViewById(R.id.user_id)).setText(user);
        return Ui.toastAfter(forgot.findViewById(R.id.forgot_btn));
    }

    @Test
    public void knownUserGetsTheServersMessage() {
        assertEquals("Password reset details were sent to your registered mobile", ask("demo"));
    }

    @Test
    public void blankAndUnknownUserGetErrors() {
        // A lone space must count as blank, so this check is expected to come before any request.
        assertEquals("Email Id/ Mobile Field is Blank.", ask(" "));
        assertEquals("No account found for this username", ask("nobody"));
    }
}
