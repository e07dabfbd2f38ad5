/*
 * Robolectric tests of GameBoard's navigation drawer and toolbar actions. Each test signs in user
 * 1 and opens the board through GameBoardTest's helpers, then triggers menu items and reads the
 * intents recorded by the activity shadow. Some target activities are built to check what they
 * load. The second test drives both logout routes through the confirmation dialog and checks that
 * only the positive button clears teraSession and goes to PreLogin.
 */
package com.obralix.otajmatka.secondstep;

import static android.os.Looper.getMainLooper;
import static com.obralix.otajmatka.secondstep.GameBoardTest.open;
import static com.obralix.otajmatka.secondstep.GameBoardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.firststep.PreLogin;
import com.obralix.otajmatka.thirdstep.activity.GameHistory;
import com.obralix.otajmatka.thirdstep.activity.GameRate;
import com.obralix.otajmatka.thirdstep.activity.MWallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class DrawerTest {

    @Test
    public void drawerAndTopMenuItemsOpenTheirScreens() throws Exception {
        GameBoardTest.signIn("1");
        GameBoard board = open(Robolectric.buildActivity(GameBoard.class));
        Menu nav = ((NavigationView) board.findViewById(R.id.nav_view)).getMenu();
        ShadowActivity shadow = shadowOf(board);
        // pages and urls are parallel arrays. Each page item opens SData, whose WebView must load
        // the backend page with the same index.
        int[] pages = {R.id.nav_about, R.id.nav_tc, R.id.nav_privacy};
        String[] urls = {"about_us", "terms_conditions", "privacy_policy"};
        for (int i = 0; i < 3; i++) {
            nav.performIdentifierAction(pages[i], 0);
            // getNextStartedActivity takes the intent off the shadow's queue, so each check sees
            // only the intent started by its own click.
            SData page = Robolectric.buildActivity(SData.class, shadow.getNextStartedActivity()).setup().get();
            assertEquals("https://backend.example/" + urls[i] + ".php", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // items and screens are parallel arrays. All three wallet entries go to MWallet and both
        // history entries go to GameHistory.
        int[] items = {R.id.nav_profile, R.id.nav_wallet, R.id.nav_amoney, R.id.nav_wmoney, R.id.nav_thistory, R.id.nav_ghistory,
                R.id.nav_grate, R.id.nav_referral, R.id.nav_contact};
        Class<?>[] screens = {Profile.class, MWallet.class, MWallet.class, MWallet.class, GameHistory.class, GameHistory.class,
                GameRate.class, Referral.class, CUs.class};
        // Declared outside the loop so the last intent, the one from the contact item, can start
        // CUs below.
        Intent next = null;
        for (int i = 0; i < items.length; i++) {
            nav.performIdentifierAction(items[i], 0);
            next = shadow.getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the transaction-history item must carry type today. Every other intent must
            // have no type extra.
            assertEquals(items[i] == R.id.nav_thistory ? "today" : null, next.getStringExtra("type"));
        }
        CUs contact = Robolectric.buildActivity(CUs.class, next).setup().get();
        assertEquals("support@service.example", text(contact.getWindow().getDecorView(), R.id.tv_email));
        assertEquals("+91 98765 00000", text(contact.getWindow().getDecorView(), R.id.tv_phone));
        assertEquals("+91 98765 00001", text(contact.getWindow().getDecorView(), R.id.tv_whatsapp));
        // Choosing home must leave the queue empty, meaning no activity was started.
        nav.performIdentifierAction(R.id.nav_home, 0);
        assertNull(shadow.getNextStartedActivity());
        // Update and rate both open the same market details URI for the app's package.
        for (int id : new int[]{R.id.nav_update, R.id.nav_rate}) {
            nav.performIdentifierAction(id, 0);
            assertEquals("market://details?id=com.obralix.otajmatka", shadow.getNextStartedActivity().getDataString());
        }
        // Share wraps a send intent in a chooser. Its text must end with the store link and its
        // subject must be the app name.
        nav.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.obralix.otajmatka"));
        assertEquals(board.getString(R.string.app_name), chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));
        Menu top = ((Toolbar) board.findViewById(R.id.toolbar)).getMenu();
        // The toolbar items use action views, so the click goes to the view rather than through
        // the menu.
        top.findItem(R.id.wallet).getActionView().performClick();
        assertEquals(MWallet.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        top.findItem(R.id.profile).getActionView().performClick();
        assertEquals(Profile.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAsksAndOnlyYesClearsSessionAndOpensPreLogin() throws Exception {
        GameBoardTest.signIn("1");
        GameBoard board = open(Robolectric.buildActivity(GameBoard.class));
        ((Toolbar) board.findViewById(R.id.toolbar)).getMenu().findItem(R.id.logout).getActionView().performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", text(ask.getWindow().getDecorView(), android.R.id.message));
        // Negative button first: the dialog must close, uId must stay 1 and the board must keep
        // running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work queued by the click before isShowing is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertEquals("1", board.getSharedPreferences("teraSession", 0).getString("uId", ""));
        assertFalse(board.isFinishing());
        ((NavigationView) board.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Yes empties teraSession, finishes the board and starts PreLogin.
        assertTrue(board.getSharedPreferences("teraSession", 0).getAll().isEmpty());
        assertTrue(board.isFinishing());
        assertEquals(PreLogin.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }
}
