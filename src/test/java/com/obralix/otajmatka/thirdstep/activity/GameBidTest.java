/*
 * Exercises the bid screen for each game type against the test backend, with a balance of 1000 and
 * a minimum bid of 10 points. open() waits until the asynchronous loads have filled the wallet
 * badge and the digits adapter. submit() fills both fields, taps submit and returns the toast
 * text, or "" when no toast appeared, which tells which check refused the bid. A valid bid only
 * opens a confirmation dialog; the dialog's submit button sends it, and the tests then read the
 * backend balance and bid list.
 */
package com.obralix.otajmatka.thirdstep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.Waits;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class GameBidTest {

    /**
     * The leading separator leaves index 0 empty after splitting, so typeId "1" to "5" index the
     * five type titles directly.
     */
    private static final String NAMES = "|Single Digits|Jodi Digits|Single Pana|Double Pana|Triple Pana";

    @Before
    public void signIn() throws Exception {
        TestApplication.backend.user("1").put("balance", 1000);
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("teraSession", 0).edit().putString("uId", "1").commit();
        app.getSharedPreferences("orgDetails", 0).edit().putString("point_price", "1").putString("point_minimum", "10").commit();
    }

    private GameBid open(String type, String gameOpen, String gameClose) {
        Intent in = new Intent().putExtra("gameId", "4").putExtra("gameTitle", "Night Star").putExtra("gameOpen", gameOpen)
                .putExtra("gameClose", gameClose).putExtra("typeId", type).putExtra("typeTitle", NAMES.split("\\|")[Integer.parseInt(type)]);
        GameBid bid = Robolectric.buildActivity(GameBid.class, in).setup().get();
        // The badge text and the adapter come from asynchronous loads; returning earlier would let
        // submit run before the balance and the number list exist.
        Waits.until(() -> bid.walletBadge != null && bid.walletBadge.getText().length() > 0 && bid.digitsInput.getAdapter() != null);
        return bid;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toastText() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    private static String submit(GameBid bid, String digits, String points) {
        // Resetting first stops a toast from an earlier submit being returned for this one.
        ShadowToast.reset();
        bid.digitsInput.setText(digits);
        bid.pointsInput.setText(points);
        bid.findViewById(R.id.btn_subm).performClick();
        return ShadowToast.getLatestToast() == null ? "" : toastText();
    }

    @Test
    public void confirmedBidIsPlacedAndWalletRefreshed() throws Exception {
        GameBid bid = open("1", "23:59:59", "23:59:59");
        // A balance of 1000 is shown in thousands as "1.0k", while 980 later appears plainly as
        // "980".
        assertEquals("1.0k", bid.walletBadge.getText().toString());
        assertEquals("", submit(bid, "7", "20"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        View c = confirm.findViewById(android.R.id.content);
        // At a point price of 1, 20 points cost ₹20.0, so the preview moves the wallet from
        // ₹1000.0 to ₹980.0.
        assertEquals("Night Star (Single Digits)|1|₹ 20.0|₹ 1000.0|₹ 980.0", String.join("|", text(c, R.id.tv_title),
                text(c, R.id.tv_bids), text(c, R.id.tv_amount), text(c, R.id.tv_bwallet), text(c, R.id.tv_awallet)));
        confirm.findViewById(R.id.btt_submit).performClick();
        // Waits for both the placement answer's toast and the refreshed balance on the badge.
        Waits.until(() -> ShadowToast.getLatestToast() != null && bid.walletBadge.getText().toString().equals("980"));
        assertEquals("Bid placed successfully", toastText());
        assertEquals("", bid.digitsInput.getText().toString() + bid.pointsInput.getText());
        assertEquals(980, TestApplication.backend.user("1").optInt("balance"));
        // Reads today's bids straight from the backend to confirm that the session "open" and the
        // open time were stored with the bid.
        JSONArray placed = new JSONArray(new String(new URL("https://bids.example/api/game.php?type=view&u_id=1&date="
                + LocalDate.now()).openStream().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject last = placed.getJSONObject(placed.length() - 1);
        assertEquals("Night Star|Single Digits|open|7|20|23:59:59", String.join("|", last.getString("game_name"),
                last.getString("sub_game"), last.getString("session"), last.getString("digits"), last.getString("points"), last.getString("from_time")));
    }

    private static String shown(AutoCompleteTextView digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits.getAdapter().getCount(); i++) {
            s.append(text(digits.getAdapter().getView(i, null, new FrameLayout(digits.getContext())), R.id.textView)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void numbersOfTheTypeFillTheAutocompleteAndFilterByPrefix() {
        AutoCompleteTextView digits = open("3", "23:59:59", "23:59:59").digitsInput;
        // Type 3 lists ten numbers. Filtering is by prefix, so "3" keeps only 389, even though 123
        // and 136 also contain a 3.
        assertEquals("123 127 136 145 190 235 246 389 478 569", shown(digits));
        digits.setText("2");
        // Filtering runs asynchronously, so the count is awaited before the rows are read.
        Waits.until(() -> digits.getAdapter().getCount() == 2);
        assertEquals("235 246", shown(digits));
        digits.setText("3");
        Waits.until(() -> digits.getAdapter().getCount() == 1);
        assertEquals("389", shown(digits));
    }

    @Test
    public void submitFollowsTheSessionWindow() {
        // An open time of 00:00:00 has already passed, so the open session is closed, while the
        // close session, ending at 23:59:59, is still open.
        GameBid bid = open("1", "00:00:00", "23:59:59");
        Button submit = bid.findViewById(R.id.btn_subm);
        assertFalse(submit.isEnabled());
        assertEquals("Bidding window for open is closed", submit.getText().toString());
        assertEquals("Bidding window for open is closed", submit(bid, "5", "20"));
        bid.findViewById(R.id.rb_close).performClick();
        assertTrue(submit.isEnabled());
        // In the close session the button works, so an empty digits field reaches the digits
        // check.
        assertEquals("Enter Digits", submit(bid, "", "20"));
        bid.findViewById(R.id.rb_open).performClick();
        assertFalse(submit.isEnabled());
        // Type 2 has no session choice, so its single window follows the open time and its message
        // names no session.
        bid = open("2", "00:00:00", "23:59:59");
        assertEquals(View.GONE, bid.findViewById(R.id.ll_session).getVisibility());
        assertEquals("Bidding window is closed", ((Button) bid.findViewById(R.id.btn_subm)).getText().toString());
        assertEquals("Bidding window is closed", submit(bid, "55", "20"));
    }

    @Test
    public void eachTypeChecksDigitsPointsMinimumAndBalance() {
        // At a point price of 2, 500 points cost exactly the 1000 balance, while 501 points cost
        // 1002 and fail the balance check.
        RuntimeEnvironment.getApplication().getSharedPreferences("orgDetails", 0).edit().putString("point_price", "2").commit();
        // Each row holds the type id, one valid number for that type, and then numbers the type
        // must reject.
        String[][] types = {{"1", "5"}, {"2", "55", "5"}, {"3", "123", "12", "112", "111"}, {"4", "112", "12", "123", "111"},
                {"5", "555", "55", "123", "556"}};
        for (String[] t : types) {
            GameBid bid = open(t[0], "23:59:59", "23:59:59");
            assertEquals("Enter Digits", submit(bid, "", "20"));
            for (int i = 2; i < t.length; i++) {
                assertEquals(t[0] + ":" + t[i], "Invalid Digits", submit(bid, t[i], "20"));
            }
            // The digits field keeps only t[1]; the extra character past the type's length is cut,
            // and the empty points field is what gets reported.
            assertEquals("Enter Points", submit(bid, t[1] + "9", ""));
            assertEquals(t[1], bid.digitsInput.getText().toString());
            // Nine points are under the minimum of 10 set in signIn.
            assertEquals("Points should be greater than 10", submit(bid, t[1], "9"));
            assertEquals("Low balance in wallet!", submit(bid, t[1], "501"));
            assertEquals("", submit(bid, t[1], "500"));
            // Cancelling the confirmation must close it without placing the bid.
            ShadowDialog.getLatestDialog().findViewById(R.id.btt_cancel).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void refusedOrUnreadableBidAnswerGivesTheButtonBackAndClaimsNoBid() {
        GameBid bid = open("1", "23:59:59", "23:59:59");
        // The same failure handling is checked for a 401 refusal and for a 200 status sent through
        // the backend's failure hook.
        for (int status : new int[]{401, 200}) {
            TestApplication.backend.failing.put("/api/game.php", status);
            try {
                assertEquals("", submit(bid, "7", "20"));
                ShadowDialog.getLatestDialog().findViewById(R.id.btt_submit).performClick();
                // The submit button comes back into view once the request ends, which marks the
                // failure as handled.
                Waits.until(() -> bid.submitButton.getVisibility() == View.VISIBLE);
            } finally {
                TestApplication.backend.failing.remove("/api/game.php");
            }
            assertEquals(View.GONE, bid.submitProgress.getVisibility());
            assertNull(ShadowToast.getLatestToast());
            assertEquals("7", bid.digitsInput.getText().toString());
        }
        // Neither attempt reached the balance, so it stays at 1000.
        assertEquals(1000, TestApplication.backend.user("1").optInt("balance"));
    }
}
