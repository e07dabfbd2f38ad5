/*
 * Shows a payout chart for each bet type, derived from settings fetched from the server as a JSON
 * array. loadRates resets the list and requests the data with Volley. Each object in the response
 * yields five rows, each holding a minimum bid amount and the payout for it, computed from the
 * price per point, the minimum bid and five per-point multipliers. The initial load and
 * swipe-to-refresh call loadRates only when NetworkUtils reports a connection. Back and up return
 * to GameBoard.
 */
package com.obralix.otajmatka.thirdstep.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.rate.list.RateItem;
import app.rate.list.RateListAdapter;
import app.common.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.secondstep.GameBoard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRate extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    RateListAdapter adapter;

    SwipeRefreshLayout swipeRefresh;
    TextView noInternetText;
    boolean isOnline;

    /**
     * Reassigned at each load; the response appends to the list created by that load.
     */
    List<RateItem> rates = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_rate);

        getSupportActionBar().setTitle("Rate Chart");

        noInternetText = findViewById(R.id.internet_not);

        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        // Only a reachable network triggers a reload; when offline, the spinner stops and the
        // notice is shown.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
                if (!isOnline) {
                    noInternetText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    return;
                } else {
                    noInternetText.setVisibility(View.GONE);
                    loadRates();
                }
            }
        });

        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
        if (!isOnline) {
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            noInternetText.setVisibility(View.GONE);
            // Posted so the spinner is shown after the view is laid out, then the first load
            // begins.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadRates();
                }
            });
        }
    }

    private void loadRates() {
        rates = new ArrayList<RateItem>();

        // An empty adapter is attached first so old rows clear while the request runs.
        adapter = new RateListAdapter(this, recyclerView, rates);
        recyclerView.setAdapter(adapter);

        String url = "https://backend.example/api/organisation.php";
        Log.e("AppDebug",":0:"+url);
        Request<JSONArray> request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                Log.e("AppDebug",":0:"+response.length());
                // Each object in the array adds five rows, so two objects would give ten rows.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        String i_price = jsonObject.getString("point_per_price");
                        String i_minPoint = jsonObject.getString("min_bid_point");
                        // Missing, "null" or empty values default to a price of 1 per point and a
                        // minimum of 10 points; values that fail to parse below become 0 instead.
                        i_price = (i_price==null || i_price.equalsIgnoreCase("null") || i_price.isEmpty())? "1" : i_price;
                        i_minPoint = (i_minPoint==null || i_minPoint.equalsIgnoreCase("null") || i_minPoint.isEmpty())? "10" : i_minPoint;

                        double pricePoint = 0, minPoint = 0;
                        try {
                            pricePoint = Double.parseDouble(i_price);
                        } catch (NumberFormatException e) {
                            // not a valid double
                        }
                        try {
                            minPoint = Double.parseDouble(i_minPoint);
                        } catch (NumberFormatException e) {
                            // not a valid double
                        }

                        // The minimum bid amount is price times minimum points, truncated toward
                        // zero; with the defaults, 1 × 10 gives 10.
                        double minPrice = pricePoint * minPoint;
                        int intMinPrice = (int) (minPrice);

                        String i_spp = jsonObject.getString("sd_per_point");
                        double i_sp = 0;
                        try {
                            i_sp = Double.parseDouble(i_spp);
                        } catch (NumberFormatException e) {
                            // not a valid double
                        }
                        // Each payout is the minimum bid amount times that type's per-point
                        // multiplier, then truncated; for a minimum of 10 and an sd_per_point of
                        // 9.55, the product 95.5 shows as 95. A multiplier that fails to parse
                        // gives 0.
                        double sd = minPrice * i_sp;
                        int sdPrice = (int) (sd);
                        // The codes "1" to "5" and their labels match the tiles GameType builds
                        // for its game types.
                        rates.add(new RateItem("1", "Single Digits", intMinPrice+"", sdPrice+""));

                        String i_jpp = jsonObject.getString("jd_per_point");
                        double i_jp = 0;
                        try {
                            i_jp = Double.parseDouble(i_jpp);
                        } catch (NumberFormatException e) {
                            // not a valid double
                        }
                        double jd = minPrice * i_jp;
                        int jdPrice = (int) (jd);
                        rates.add(new RateItem("2", "Jodi Digits", intMinPrice+"", jdPrice+""));

                        String i_spsRate = jsonObject.getString("sp_per_point");
                        double i_spsrt = 0;
                        try {
                            i_spsrt = Double.parseDouble(i_spsRate);
                        } catch (NumberFormatException e) {
                            // not a valid double
                        }
                        double spsRate = minPrice * i_spsrt;
                        int spsRatePrice = (int) (spsRate);
                        rates.add(new RateItem("3", "Single Pana", intMinPrice+"", spsRatePrice+""));

                        String i_dspsRate = jsonObject.getString("dp_per_point");
                        double i_dspsrt = 0;
                        try {
                            i_dspsrt = Double.parseDouble(i_dspsRate);
                        } catch (NumberFormatException e) {
                            // not a valid double
                        }
                        double dspsRate = minPrice * i_dspsrt;
                        int dspsRatePrice = (int) (dspsRate);
                        rates.add(new RateItem("4", "Double Pana", intMinPrice+"", dspsRatePrice+""));

                        String i_tspsRate = jsonObject.getString("tp_per_point");
                        double i_tspsrt = 0;
                        try {
                            i_tspsrt = Double.parseDouble(i_tspsRate);
                        } catch (NumberFormatException e) {
                            // not a valid double
                        }
                        double tspsRate = minPrice * i_tspsrt;
                        int tpsRatePrice = (int) (tspsRate);
                        rates.add(new RateItem("5", "Triple Pana", intMinPrice+"", tpsRatePrice+""));

                        // Rebuilt after each object so the chart shows the rows as they
                        // accumulate; the pass over the last object leaves the final adapter.
                        adapter = new RateListAdapter(GameRate.this, recyclerView, rates);
                        recyclerView.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure only stops the spinner; the empty list from the reset stays and no
                // message is shown.
                swipeRefresh.setRefreshing(false);
            }
        });
        // Uses the same policy as the history screen: a 50,000 ms timeout and no retry, because
        // retry rethrows the error immediately.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        NetworkUtils.requestQueue(this).add(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Up starts GameBoard without the clear-top flag that the back key adds.
        if (id == android.R.id.home)
        {
            Intent intent = new Intent(getBaseContext(), GameBoard.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), GameBoard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
