/*
 * Drives Register against the backend from TestApplication. fill types values into the FIELDS in
 * order and leaves later fields as they were, so passing fewer values tests the earlier checks. A
 * valid form creates the backend user, stores its fields in teraSession and opens GameBoard; a
 * failed check or a refusal from the server stores no uId.
 */
package com.obralix.otajmatka.firststep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.secondstep.GameBoard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class RegisterTest {

    /**
     * The order matches the values passed to fill: name, username, mobile, password, confirm
     * password, email.
     */
    private static final int[] FIELDS = {R.id.ed_name, R.id.ed_uname, R.id.ed_mobile, R.id.ed_pwd, R.id.ed_cpwd, R.id.ed_email};

    private static Register fill(Register register, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((EditText) register.findViewById(FIELDS[i])).setText(values[i]);
        }
        return register;
    }

    private static Register register(String... values) {
        return fill(Robolectric.buildActivity(Register.class).setup().get(), values);
    }

    @Test
    public void newUserIsRegisteredStoredAndOpensGameBoard() throws Exception {
        // nanoTime makes the username and mobile unique, so reruns against the same backend do not
        // collide with users already registered.
        String name = "u" + System.nanoTime();
        String mobile = String.valueOf(System.nanoTime());
        Register register = register("New Player", name, mobile, "secret", "secret", name + "@mail.example");
        assertEquals("Registration successful", Ui.toastAfter(register.findViewById(R.id.reg_btn)));
        assertEquals(GameBoard.class.getName(), Ui.started());
        SharedPreferences session = register.getSharedPreferences("teraSession", 0);
        // The stored uId finds the new user on the backend, and the password there must be the one
        // typed.
        JSONObject user = TestApplication.backend.user(session.getString("uId", ""));
        assertEquals(name, user.getString("username"));
        assertEquals("secret", user.getString("password"));
        String[][] keys = {{"uFullName", "fullname"}, {"uUidai", "uidai"}, {"uUserName", "username"},
                {"uMobile", "mobile"}, {"uEmail", "email"}, {"uRCode", "cref_code"}};
        for (String[] k : keys) {
            assertEquals(k[0], user.getString(k[1]), session.getString(k[0], null));
        }
    }

    @Test
    public void fieldChecksComeInOrderBeforeAnyRequest() {
        // Each row holds five field values and the expected toast; a 4-digit mobile is rejected,
        // while 5 digits pass that check.
        String[][] steps = {
                {"", "", "", "", "", "All field is blank."},
                {"", "player", "", "", "", "Name field is blank."},
                {"Player", "", "", "", "", "Username field is blank."},
                {"Player", "player", "", "", "", "Mobile field is blank."},
                {"Player", "player", "1234", "", "", "Invalid mobile."},
                {"Player", "player", "12345", "", "", "Password field is blank."},
                {"Player", "player", "12345", "pw", "", "Confirm Password field is blank."},
                {"Player", "player", "12345", "pw", "pw2", "Password do not match to Confirm Password."}};
        // One screen serves every row, because a failed check keeps it open and fill overwrites
        // all five fields; email is never filled.
        Register register = register();
        for (String[] s : steps) {
            fill(register, s[0], s[1], s[2], s[3], s[4]);
            assertEquals(s[5], Ui.toastAfter(register.findViewById(R.id.reg_btn)));
        }
        assertFalse(register.getSharedPreferences("teraSession", 0).contains("uId"));
    }

    @Test
    public void takenUsernameShowsTheServersMessage() {
        // demo already exists on the backend, so the server's message is expected even with email
        // left empty.
        Register register = register("Someone", "demo", "1112223334", "pw", "pw");
        assertEquals("Username or mobile already registered", Ui.toastAfter(register.findViewById(R.id.reg_btn)));
        assertFalse(register.getSharedPreferences("teraSession", 0).contains("uId"));
    }
}
