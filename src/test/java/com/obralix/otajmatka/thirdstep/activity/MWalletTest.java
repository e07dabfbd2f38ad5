/*
 * Checks the wallet screen: the balance display, deposit and withdrawal requests, the
 * recent-transactions list and the handling of failed loads. The session and organisation
 * preferences supply the user details, the agent number used in messages to the com.whatsapp
 * package, and the minimum withdrawal of 100. open() waits until the main page is shown and the
 * first transaction row exists. popup() opens the withdrawal popup and types an amount. whatsApp()
 * skips started intents until it finds one addressed to com.whatsapp.
 */
package com.obralix.otajmatka.thirdstep.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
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

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.common.NetworkUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class, qualifiers = "w360dp-h1600dp")
public class MWalletTest {

    MWallet wallet;

    @Before
    public void open() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", 0).edit().putString("uId", "1")
                .putString("uFullName", "Demo User").putString("uUserName", "demo").putString("uMobile", "9876543210").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("orgDetails", 0).edit()
                .putString("whatsapp", "+91 98765 00001").putString("min_withdrawal", "100").commit();
        TestApplication.backend.user("1").put("balance", 1000);
        wallet = Robolectric.buildActivity(MWallet.class).setup().get();
        // The main page becomes visible only after its loads return, and row 0 existing shows the
        // list has been bound.
        Waits.until(() -> wallet.mainPage.getVisibility() == View.VISIBLE && row(0) != null);
    }

    View row(int i) {
        // Returns null while the row is not yet bound, which lets Waits keep polling.
        RecyclerView.ViewHolder h = ((RecyclerView) wallet.findViewById(R.id.wall_recent_rv)).findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    View popup(String amount) {
        wallet.withdrawLayout.performClick();
        // Idling 100 ms lets the click's posted work open the popup before it is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) p.findViewById(R.id.ed_amt)).setText(amount);
        return p;
    }

    Intent whatsApp() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent i;
        while (!"com.whatsapp".equals((i = shadowOf(wallet).getNextStartedActivity()).getPackage())) ;
        return i;
    }

    @Test
    public void walletShowsBalanceDepositsAndWithdrawsWithQuickAmounts() {
        assertEquals("₹1000.0", wallet.balanceText.getText().toString());
        assertEquals(View.VISIBLE, wallet.viewAll.getVisibility());
        wallet.addMoneyLayout.performClick();
        Intent deposit = whatsApp();
        // The jid is the agent number "+91 98765 00001" reduced to its digits, 919876500001, with
        // the suffix appended.
        assertEquals("919876500001@s.whatsapp.net", deposit.getStringExtra("jid"));
        assertTrue(deposit.getStringExtra(Intent.EXTRA_TEXT).startsWith("I want to deposit \n\nMy Details are,\nFullname : Demo User"));

        View p = popup("");
        assertEquals("Available Balance : ₹1000.0", text(p, R.id.wal_avl_price));
        // The three quick-amount buttons add together, giving 350.0 in the field.
        for (int b : new int[]{R.id.p_rb_button_1, R.id.p_rb_button_2, R.id.p_rb_button_3}) p.findViewById(b).performClick();
        assertEquals("350.0", text(p, R.id.ed_amt));
        p.findViewById(R.id.btn_send_money).performClick();
        // A withdrawal takes the amount from the balance at once, 1000 − 350 = 650, and puts a
        // pending debit row at the top.
        Waits.until(() -> wallet.balanceText.getText().toString().equals("₹650.0") && text(row(0), R.id.w_t_amt).equals("- ₹350.0"));
        assertEquals("Pending", text(row(0), R.id.w_t_status));
        assertEquals(650, TestApplication.backend.user("1").optInt("balance"));
        assertTrue(whatsApp().getStringExtra(Intent.EXTRA_TEXT).startsWith("I want to withdraw 350.0"));
    }

    @Test
    public void withdrawRefusesBlankOverBalanceAndUnderMinimum() {
        // Each case must leave the popup open: a blank amount, 1000.5 just over the 1000 balance,
        // and 99 under the 100 minimum.
        String[][] cases = {{"", "Please enter an amount."}, {"1000.5", "Low balance in wallet!"},
                {"99", "Withdrawal amound should be greater than 100.0"}};
        for (String[] c : cases) {
            popup(c[0]).findViewById(R.id.btn_send_money).performClick();
            assertEquals(c[1], text(ShadowToast.getLatestToast().getView(), R.id.text));
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void rowsShowSignColourAndStatusAndOpenTheirDetail() throws Exception {
        // The four rows cover debit and credit with each status, and the title decides the wording
        // of the detail sheet.
        String[][] rows = {{"Sent to Ravi", "dr", "success"}, {"Received from Ravi", "cr", "pending"},
                {"Money Added", "cr", "success"}, {"Winning Amount", "dr", "failure"}};
        JSONArray list = new JSONArray();
        for (int i = 0; i < 4; i++) {
            list.put(new JSONObject().put("id", "" + i).put("trans_id", "TX" + i).put("type", "WALLET").put("title", rows[i][0])
                    .put("subject", "Wallet").put("description", "d").put("t_type", rows[i][1]).put("amount", "25" + i)
                    .put("date", "2024-05-05 18:15:00").put("status", rows[i][2]));
        }
        // Replaces the loaded list with these four rows.
        wallet.showTransactions(list);
        Waits.until(() -> row(3) != null && text(row(3), R.id.w_t_cnt).equals("T. ID TX3"));
        assertEquals(View.GONE, wallet.viewAll.getVisibility());
        String[][] want = {{"- ₹250.0", "", "Amount sent", "To", "From your wallet"},
                {"+ ₹251.0", "Pending", "Amount received", "From", "To"},
                {"+ ₹252.0", "", "Amount added", "To", "From"},
                {"- ₹253.0", "Failure", "", "From", "To"}};
        // Only successful rows are coloured, dark red for a debit and dark green for a credit;
        // pending and failed rows stay black.
        int[] colours = {Color.parseColor("#8B0000"), Color.BLACK, Color.parseColor("#006400"), Color.BLACK};
        for (int i = 0; i < 4; i++) {
            TextView amount = row(i).findViewById(R.id.w_t_amt);
            assertEquals(want[i][0], amount.getText().toString());
            assertEquals(colours[i], amount.getCurrentTextColor());
            assertEquals(want[i][1], text(row(i), R.id.w_t_status));
            row(i).performClick();
            View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.tv_title).getRootView();
            assertEquals(want[i][2], text(sheet, R.id.tv_title));
            assertEquals(want[i][3], text(sheet, R.id.tv_from_to));
            assertEquals(want[i][4], text(sheet, R.id.tv_from));
            // The time 18:15:00 is shown in 12-hour form as 06:15:00 PM, and the error icon
            // appears only on the failed row.
            assertEquals("TX" + i + " 05 May 2024 06:15:00 PM " + (i == 3 ? View.VISIBLE : View.GONE), text(sheet, R.id.tv_tran_id)
                    + " " + text(sheet, R.id.tv_date) + " " + text(sheet, R.id.tv_time) + " " + sheet.findViewById(R.id.iv_error).getVisibility());
        }
    }

    @Test
    public void failedOrEmptyBalanceAnswersEndTheirRequest() throws Exception {
        String url = "https://api-server.example/api/check_avail_amount.php";
        // The listener collects the URLs of finished requests, which tells the test when each
        // balance request has ended, whatever its outcome.
        Set<String> ended = ConcurrentHashMap.newKeySet();
        RequestQueue.RequestEventListener seen = (r, e) -> {
            if (e == RequestQueue.RequestEvent.REQUEST_FINISHED) ended.add(r.getUrl());
        };
        NetworkUtils.requestQueue(wallet).addRequestEventListener(seen);
        try {
            TestApplication.backend.failing.put("/api/check_avail_amount.php", 401);
            // onSuccess starts the balance check; this first run meets a 401.
            wallet.onSuccess();
            Waits.until(() -> ended.contains(url));
            TestApplication.backend.failing.remove("/api/check_avail_amount.php");
            // An empty balance answer must leave the shown balance at ₹1000.0.
            TestApplication.backend.user("1").put("balance", "");
            // Clearing the set makes the second wait depend only on the second request.
            ended.clear();
            wallet.onSuccess();
            Waits.until(() -> ended.contains(url));
            assertEquals("₹1000.0", wallet.balanceText.getText().toString());
        } finally {
            // Removing the listener and restoring the backend keeps this test's changes from
            // reaching later tests.
            NetworkUtils.requestQueue(wallet).removeRequestEventListener(seen);
            TestApplication.backend.failing.remove("/api/check_avail_amount.php");
            TestApplication.backend.user("1").put("balance", 1000);
        }
    }

    @Test
    public void aFailedWithdrawalClosesItsDialog() {
        TestApplication.backend.failing.put("/api/add_wallet.php", 401);
        try {
            popup("200").findViewById(R.id.btn_send_money).performClick();
            // The latest dialog is the progress dialog shown while the withdrawal is sent; it must
            // close after the refusal.
            Dialog progress = ShadowDialog.getLatestDialog();
            Waits.until(() -> !progress.isShowing());
            // The refused request leaves the balance at 1000.
            assertEquals(1000, TestApplication.backend.user("1").optInt("balance"));
        } finally {
            TestApplication.backend.failing.remove("/api/add_wallet.php");
        }
    }
}
