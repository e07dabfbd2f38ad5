/*
 * Checks the wallet history screen against the test application's backend. The first test posts
 * ten wallet transactions and opens the screen. It then scrolls the list, checking each row's look
 * by its status, and scrolls past the end to trigger and check the load of a second page. The
 * second test opens the screen once for each bad balance answer and expects the loading dialog
 * closed and the main page hidden. Both tests put the session user id into shared preferences
 * before building the activity, and the second restores the shared backend state afterwards.
 */
package com.obralix.otajmatka.thirdstep.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import app.wallet.transactions.TransactionItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class WHistoryTest {

    @Test
    public void scrollingToTheEndLoadsTheNextPageOnce() throws Exception {
        // Posts ten credits of 10 for user 1. The test i % 3 == 0 makes i = 0, 3, 6 and 9 pending
        // and the other six success, so both row styles appear. The backend lists a user's
        // transactions newest first, so these ten make up the first page.
        for (int i = 0; i < 10; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("https://wallet.example/api/add_wallet.php").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("f_uid=1&title=Money+Added&subject=Wallet&description=Deposit&t_type=cr&type=WALLET&amount=10&tax=0&status="
                        + (i % 3 == 0 ? "pending" : "success")).getBytes());
            }
            assertEquals(200, c.getResponseCode());
        }
        // Overwrites whatever balance the credits produced, so the header can be checked against a
        // fixed value.
        TestApplication.backend.user("1").put("balance", 1000);
        RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", 0).edit().putString("uId", "1").commit();
        WHistory history = Robolectric.buildActivity(WHistory.class).setup().get();
        RecyclerView list = history.findViewById(R.id.t_rec_view);
        Waits.until(() -> list.getAdapter() != null);
        assertEquals("₹1000.0", ((TextView) history.findViewById(R.id.wal_avl_price)).getText().toString());
        assertEquals(10, history.transactions.size());

        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 150);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TransactionItem t = history.transactions.get(list.getChildAdapterPosition(row));
                // Null entries are skipped because the list can hold a null slot, as the last
                // assertion of this test expects after a scroll to the end.
                if (t == null) continue;
                boolean done = t.getStatus().equals("success");
                assertEquals(done ? View.GONE : View.VISIBLE, row.findViewById(R.id.w_t_status).getVisibility());
                assertEquals(done ? Color.parseColor("#006400") : Color.BLACK, ((TextView) row.findViewById(R.id.w_t_amt)).getCurrentTextColor());
            }
        }
        // Scrolling far past the end is expected to append one extra row, of view type 1 at
        // position 10, before the next page arrives.
        list.scrollBy(0, 100000);
        shadowOf(getMainLooper()).idle();
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getItemViewType(10));
        // Advances the main looper's clock so that delayed work queued for the next page can run;
        // the wait below then polls until the new entries arrive.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        Waits.until(() -> history.transactions.size() > 10);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, history.page);
        assertFalse(history.transactions.contains(null));
        // The first ten entries must still be the ten posted credits after the second page is
        // appended.
        assertEquals(10, history.transactions.subList(0, 10).stream().filter(t -> t.getAmount().equals("10")).count());

        list.scrollBy(0, 100000);
        shadowOf(getMainLooper()).idle();
        // A further scroll to the end is expected to leave a null entry last in the list.
        assertNull(history.transactions.get(history.transactions.size() - 1));
    }

    @Test
    public void failedOrOddBalanceAnswersCloseTheLoadingDialog() throws Exception {
        // a 401, an unknown user's answer without an amount, an empty amount
        String[][] cases = {{"1", "401"}, {"404", ""}, {"1", "empty"}};
        try {
            for (String[] c : cases) {
                RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", 0).edit().putString("uId", c[0]).commit();
                // The backend's failing map makes it answer this path with status 401 and a short
                // text instead of JSON.
                if (c[1].equals("401")) TestApplication.backend.failing.put("/api/check_avail_amount.php", 401);
                else TestApplication.backend.failing.remove("/api/check_avail_amount.php");
                // For "empty" the balance is stored as a blank string, which the backend returns
                // unchanged in avail_amount; every other case uses 1000.
                TestApplication.backend.user("1").put("balance", c[1].equals("empty") ? "" : 1000);
                WHistory history = Robolectric.buildActivity(WHistory.class).setup().get();
                Waits.until(() -> !history.progressDialog.isShowing());
                assertEquals(View.GONE, history.mainPage.getVisibility());
            }
        } finally {
            // Restores the shared backend so that later tests see no failing path and a balance of
            // 1000.
            TestApplication.backend.failing.remove("/api/check_avail_amount.php");
            TestApplication.backend.user("1").put("balance", 1000);
        }
    }
}
