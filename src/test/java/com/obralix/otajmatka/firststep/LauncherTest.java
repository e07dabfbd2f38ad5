/*
 * Drives Launcher's splash against the backend from TestApplication, whose version JSON decides
 * whether the splash goes on, offers an update or shows maintenance. Tests edit that object in
 * place, so @Before keeps its text and @After writes the saved values back into the same object,
 * because the backend outlives each test. splash() advances the main looper by 3000 ms so that
 * posts delayed up to that time run. Where the answer comes from the network, Waits.until polls
 * for it.
 */
package com.obralix.otajmatka.firststep;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.Waits;
import com.obralix.otajmatka.dontcheck.ExitActivity;
import com.obralix.otajmatka.secondstep.GameBoard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LauncherTest {

    private JSONObject version;
    private String saved;

    @Before
    public void keepVersion() {
        version = TestApplication.backend.version;
        saved = version.toString();
    }

    @After
    public void restoreVersion() throws Exception {
        JSONObject old = new JSONObject(saved);
        for (Iterator<String> keys = old.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Writes each saved key back with its saved value, into the same object the backend
            // serves.
            version.put(key, old.get(key));
        }
        Glide.tearDown();
    }

    private static Launcher splash() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        return launcher;
    }

    @Test
    public void splashWithNoSessionOpensLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds a notice so the test can see the splash empty the teraDashboard preferences.
        app.getSharedPreferences("teraDashboard", 0).edit().putString("notice", "old").commit();
        Launcher launcher = splash();
        assertFalse(launcher.getSupportActionBar().isShowing());
        assertTrue(app.getSharedPreferences("teraDashboard", 0).getAll().isEmpty());
        assertEquals(Login.class.getName(), Ui.started());
    }

    @Test
    public void splashWithStoredSessionOpensGameBoard() {
        RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", 0).edit().putString("uId", "1").commit();
        splash();
        assertEquals(GameBoard.class.getName(), Ui.started());
    }

    @Test
    public void nonNumericVersionOpensTheNextScreen() throws Exception {
        // An empty version string must not stop the splash; with no stored session it goes on to
        // Login.
        version.put("version", "");
        splash();
        assertEquals(Login.class.getName(), Ui.started());
    }

    @Test
    public void newerVersionOffersUpdateAndLaterEndsTheAppOnlyWhenMandatory() throws Exception {
        version.put("version", "2");
        // Each row gives the mandatory flag, the button pressed and the expected class started, or
        // null for the update button, which sends a view intent for the app's store page instead.
        Object[][] cases = {{"1", DialogInterface.BUTTON_POSITIVE, null},
                {"1", DialogInterface.BUTTON_NEGATIVE, ExitActivity.class.getName()},
                {"0", DialogInterface.BUTTON_NEGATIVE, Login.class.getName()}};
        for (Object[] c : cases) {
            version.put("mandatory", c[0]);
            // Clears earlier rounds' dialogs so the wait below sees only this round's dialog.
            ShadowAlertDialog.reset();
            Launcher launcher = splash();
            Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(version.getString("content"), shadowOf(dialog).getMessage().toString());
            dialog.getButton((Integer) c[1]).performClick();
            Intent next = Ui.next();
            if (c[2] == null) {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                // The expected address is built from the package name of the app under test.
                assertEquals("https://play.google.com/store/apps/details?id=" + launcher.getPackageName(), next.getDataString());
            } else {
                assertEquals(c[2], next.getComponent().getClassName());
            }
        }
    }

    @Test
    public void maintenanceShowsPopupWhoseDismissalEndsTheApp() throws Exception {
        // Type 2 selects maintenance. m_start and m_end are shown in 12-hour form with the month
        // name, so 23:05:00 shows as 11:05 PM.
        version.put("type", "2").put("m_start", "2024-01-01 12:30:00").put("m_end", "2024-01-01 23:05:00");
        splash();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Waits.until(() -> {
            // The popup may be posted later, so each poll also moves the looper clock forward by
            // 50 ms.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return app.getLatestPopupWindow() != null;
        });
        PopupWindow popup = app.getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().isAttachedToWindow());
        int[] ids = {R.id.m_content, R.id.m_s_date, R.id.m_e_date};
        String[] shown = {version.getString("m_content"), "January 01, 2024, 12:30 PM", "January 01, 2024, 11:05 PM"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) popup.getContentView().findViewById(ids[i])).getText().toString());
        }
        // Nothing starts while the popup shows; only its dismissal starts ExitActivity.
        assertNull(app.getNextStartedActivity());
        popup.dismiss();
        assertEquals(ExitActivity.class.getName(), Ui.started());
    }
}
