/*
 * Checks the bid-history screen, which lists one day's bids fetched from the test backend. Before
 * each test, the backend's private bid list is emptied through reflection and refilled with three
 * bids posted over HTTP. The third bid is then moved to yesterday with no stored total. rows()
 * waits until the title count and the laid-out rows agree, then joins each row's cells. pick()
 * chooses a date in the picker dialog, which reloads the list.
 */
package com.obralix.otajmatka.thirdstep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class GameHistoryTest {

    private static final LocalDate YESTERDAY = LocalDate.now().minusDays(1);

    private static void bid(String game, String type, String session, String digits, String points) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://bids.example/api/game.php").openConnection();
        c.setDoOutput(true);
        // The body is form-encoded, so each "+" in the names arrives as a space and the rows later
        // read "Morning Star".
        c.getOutputStream().write(("type=start&u_id=1&g_id=1&from_time=09:30:00&to_time=10:30:00&game_name=" + game + "&sub_game="
                + type + "&session=" + session + "&digits=" + digits + "&points=" + points).getBytes("UTF-8"));
        c.getInputStream().close();
    }

    @Before
    public void threeBidsOneOfThemYesterdayWithoutTotal() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", 0).edit().putString("uId", "1").commit();
        TestApplication.backend.user("1").put("balance", 1000);
        // The backend keeps bids in a private field; clearing it keeps bids from other tests out
        // of today's count.
        java.lang.reflect.Field f = Backend.class.getDeclaredField("bids");
        f.setAccessible(true);
        JSONArray bids = (JSONArray) f.get(TestApplication.backend);
        synchronized (TestApplication.backend) {
            while (bids.length() > 0) {
                bids.remove(0);
            }
        }
        bid("Morning+Star", "Single+Digits", "open", "7", "20");
        bid("Morning+Star", "Jodi+Digits", "", "45", "30");
        bid("Day+Bazar", "Single+Pana", "close", "128", "15");
        synchronized (TestApplication.backend) {
            // With total_amt null and a price of 2, the screen has to work out the amount itself:
            // 15 points times 2 gives 30.0.
            bids.getJSONObject(2).put("date", YESTERDAY.toString()).put("total_amt", JSONObject.NULL).put("point_per_price", "2");
        }
    }

    private static String rows(GameHistory history, int count) {
        RecyclerView list = history.findViewById(R.id.rv_list);
        TextView title = history.findViewById(R.id.tv_count);
        Waits.until(() -> title.getText().toString().equals("Result (" + count + ")") && list.getChildCount() == count);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            for (int id : new int[]{R.id.tv_game, R.id.tv_type, R.id.tv_digits, R.id.tv_points, R.id.tv_amount}) {
                // The type cell is read only when the row shows ll_type. The Jodi bid was posted
                // with an empty session, so its row has no session cell and gives four cells.
                if (id != R.id.tv_type || row.findViewById(R.id.ll_type).getVisibility() == View.VISIBLE) {
                    s.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.tv_amount ? "; " : "|");
                }
            }
        }
        return s.toString();
    }

    private static void pick(GameHistory history, LocalDate date) {
        history.findViewById(R.id.tv_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the month value is lowered by one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void todaysHistoryFromTheDrawerListsTodaysBids() {
        // The "today" extra fixes the date to today and disables the date label, as the assertions
        // below check.
        GameHistory history = Robolectric.buildActivity(GameHistory.class, new Intent().putExtra("type", "today")).setup().get();
        // Stored totals appear exactly as given ("20", "30"), unlike the computed "30.0" for
        // yesterday's bid.
        assertEquals("Morning Star (Single Digits)|Open|7|20|20; Morning Star (Jodi Digits)|45|30|30; ", rows(history, 2));
        assertEquals(LocalDate.now().toString(), ((TextView) history.findViewById(R.id.tv_date)).getText().toString());
        assertFalse(history.findViewById(R.id.tv_date).isEnabled());
        assertEquals(View.VISIBLE, history.findViewById(R.id.cv_header).getVisibility());
    }

    @Test
    public void pickedDateShowsItsBidsTotalFromPointsTimesPriceOrNoData() {
        GameHistory history = Robolectric.buildActivity(GameHistory.class).setup().get();
        // Waiting for today's two rows first makes sure the initial load has finished before the
        // date changes.
        rows(history, 2);
        pick(history, YESTERDAY);
        assertEquals("Day Bazar (Single Pana)|Close|128|15|30.0; ", rows(history, 1));
        assertEquals(YESTERDAY.toString(), ((TextView) history.findViewById(R.id.tv_date)).getText().toString());
        ShadowToast.reset();
        // Two days back has no bids, which should produce the toast and an empty list.
        pick(history, YESTERDAY.minusDays(1));
        Waits.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Data Found.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        rows(history, 0);
    }

    @Test
    public void refusedLoadStopsTheSpinnerAndSaysNoData() {
        // A 401 on the history endpoint must still end the refresh spinner.
        TestApplication.backend.failing.put("/api/game.php", 401);
        try {
            GameHistory history = Robolectric.buildActivity(GameHistory.class).setup().get();
            Waits.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals("No Data Found.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
            assertFalse(history.swipeRefresh.isRefreshing());
        } finally {
            TestApplication.backend.failing.remove("/api/game.php");
        }
    }
}
