/*
 * Checks the rate chart, which shows five bid types with the minimum points and each type's payout
 * scaled by the organisation's point price. chart() opens GameRate, waits for five laid-out rows
 * and joins each row's name and rate text, so every test compares a single string.
 */
package com.obralix.otajmatka.thirdstep.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.Waits;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class GameRateTest {

    private String chart() {
        RecyclerView list = Robolectric.buildActivity(GameRate.class).setup().get().findViewById(R.id.rv_list);
        Waits.until(() -> list.getAdapter().getItemCount() == 5 && list.getChildCount() == 5);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            android.view.View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.tv_rate)).getText()).append("; ");
        }
        return rows.toString();
    }

    @Test
    public void chartShowsMinimumPriceAndEachTypesRate() {
        // Default settings show a minimum of 10 and the base rate for each type.
        assertEquals("Single Digits: 10 KA 90; Jodi Digits: 10 KA 900; Single Pana: 10 KA 1400; "
                + "Double Pana: 10 KA 2800; Triple Pana: 10 KA 6000; ", chart());
    }

    @Test
    public void missingMinimumFallsBackToTenAndFractionsAreCut() throws Exception {
        JSONObject org = TestApplication.backend.organisation;
        String price = org.getString("point_per_price"), min = org.getString("min_bid_point");
        // With price 0.75 and no minimum, the minimum falls back to 10 and 10 × 0.75 = 7.5 is cut
        // to 7. Likewise the default chart's 90 becomes 90 × 0.75 = 67.5, cut to 67.
        org.put("point_per_price", "0.75").put("min_bid_point", JSONObject.NULL);
        try {
            assertEquals("Single Digits: 7 KA 67; Jodi Digits: 7 KA 675; Single Pana: 7 KA 1050; "
                    + "Double Pana: 7 KA 2100; Triple Pana: 7 KA 4500; ", chart());
        } finally {
            // The organisation object is shared, so it is restored for later tests.
            org.put("point_per_price", price).put("min_bid_point", min);
        }
    }

    @Test
    public void refusedChartStopsTheSpinner() {
        TestApplication.backend.failing.put("/api/organisation.php", 401);
        try {
            GameRate rate = Robolectric.buildActivity(GameRate.class).setup().get();
            // An attached adapter and a stopped spinner show that the refused load was handled,
            // leaving the chart empty.
            Waits.until(() -> rate.recyclerView.getAdapter() != null && !rate.swipeRefresh.isRefreshing());
            assertEquals(0, rate.recyclerView.getAdapter().getItemCount());
        } finally {
            TestApplication.backend.failing.remove("/api/organisation.php");
        }
    }
}
