/*
 * Drives Login against the backend from TestApplication. A right password stores the user's fields
 * in the teraSession preferences and opens GameBoard. Blank fields, a missing network or a wrong
 * password keep the user on Login with nothing stored. login() builds a fresh screen with both
 * fields filled, and Glide is torn down after each test.
 */
package com.obralix.otajmatka.firststep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.secondstep.GameBoard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LoginTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private static Login login(String user, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.user_id)).setText(user);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        return login;
    }

    @Test
    public void rightPasswordStoresSessionAndReachesGameBoard() throws Exception {
        // Sets user 1's password on the backend so the login below matches it.
        JSONObject demo = TestApplication.backend.user("1").put("password", "demo123");
        // Spaces around the user name are expected to be trimmed before the request.
        Login login = login(" demo ", "demo123");
        login.findViewById(R.id.login_btn).performClick();
        Intent next = Ui.next();
        assertEquals(GameBoard.class.getName(), next.getComponent().getClassName());
        SharedPreferences session = login.getSharedPreferences("teraSession", 0);
        // Pairs of preference key and backend JSON field; for example, uRCode must hold cref_code.
        String[][] keys = {{"uId", "id"}, {"uFullName", "fullname"}, {"uUidai", "uidai"}, {"uUserName", "username"},
                {"uMobile", "mobile"}, {"uEmail", "email"}, {"uRCode", "cref_code"}};
        for (String[] k : keys) {
            assertEquals(k[0], demo.getString(k[1]), session.getString(k[0], null));
        }
        // Starts GameBoard with the very intent Login sent, so its header must show the stored
        // full name.
        GameBoard board = Robolectric.buildActivity(GameBoard.class, next).setup().get();
        assertEquals(demo.getString("fullname"), ((TextView) board.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void blankFieldsGiveToastAndNoNetworkGivesDialog() {
        Login login = login("demo", "");
        assertEquals("User Id Or Password Field is Blank.", Ui.toastAfter(login.findViewById(R.id.login_btn)));
        // Once the blank-field check passes, a missing network must give the dialog instead of a
        // request, so the network check runs after the field check.
        shadowOf(login.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((EditText) login.findViewById(R.id.user_pwd)).setText("demo123");
        login.findViewById(R.id.login_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals(login.getString(R.string.internet_unavailable), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStoresNothing() {
        Login login = login("demo", "wrong");
        assertEquals("Invalid username or password", Ui.toastAfter(login.findViewById(R.id.login_btn)));
        // A failed login must leave no uId, the key whose presence LauncherTest treats as a stored
        // session.
        assertFalse(login.getSharedPreferences("teraSession", 0).contains("uId"));
    }

    @Test
    public void linksOpenRegisterAndForgotAndBackGoesToPreLogin() {
        Login login = login("", "");
        login.findViewById(R.id.tv_register).performClick();
        assertEquals(Register.class.getName(), Ui.started());
        // Login finishes when it opens Register, so each later step builds a new screen.
        assertTrue(login.isFinishing());
        login = login("", "");
        login.findViewById(R.id.frgt_pwd).performClick();
        assertEquals(Forgot.class.getName(), Ui.started());
        login = login("", "");
        login.onBackPressed();
        assertEquals(PreLogin.class.getName(), Ui.started());
    }
}
