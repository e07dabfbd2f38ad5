/*
 * Checks the navigation around PreLogin: each of its two buttons starts its own screen, and back
 * on Register starts PreLogin.
 */
package com.obralix.otajmatka.firststep;

import static org.junit.Assert.assertEquals;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class PreLoginTest {

    @Test
    public void preLoginOpensLoginAndRegister() {
        PreLogin preLogin = Robolectric.buildActivity(PreLogin.class).setup().get();
        preLogin.findViewById(R.id.btn_login).performClick();
        assertEquals(Login.class.getName(), Ui.started());
        // The same PreLogin serves both clicks, since the first click does not finish it.
        preLogin.findViewById(R.id.btn_register).performClick();
        assertEquals(Register.class.getName(), Ui.started());
    }

    @Test
    public void backFromRegisterLandsOnPreLogin() {
        // Back is called directly on a freshly built Register.
        Robolectric.buildActivity(Register.class).setup().get().onBackPressed();
        assertEquals(PreLogin.class.getName(), Ui.started());
    }
}
