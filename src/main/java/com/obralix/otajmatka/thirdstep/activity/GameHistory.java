/*
 * Lists a user's bets for one date, fetched from the server as a JSON array and shown in a
 * RecyclerView with a result count. The user id comes from the "teraSession" preferences. The date
 * starts as today's and can be changed by tapping the date text, which opens a picker. onCreate,
 * the swipe-to-refresh listener and the picker all lead into loadHistory, which clears the list,
 * sends a Volley request and rebuilds the adapter from the response. When the intent carries any
 * extras, the screen is locked to the shown date: the date text is disabled and the header card
 * appears.
 */
package com.obralix.otajmatka.thirdstep.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.history.game.GameHistoryAdapter;
import app.history.game.GameHistoryItem;
import app.common.CustomToast;
import app.common.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.secondstep.GameBoard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHistory extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    GameHistoryAdapter adapter;

    String userId;
    SwipeRefreshLayout swipeRefresh;
    CardView headerCard;
    TextView titleCount;
    TextView noInternetText;
    /**
     * Refreshed from NetworkUtils before each load attempt; a false value shows the offline text
     * and skips the request.
     */
    boolean isOnline;
    TextView dateText;

    /**
     * Replaced with a new list on every load and on every response, so each adapter gets its own
     * list.
     */
    List<GameHistoryItem> history = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_history);

        // The mere presence of extras selects the single-day title; their content is not read.
        if(getIntent().getExtras()!=null){
            getSupportActionBar().setTitle("Toady Hisory");
        }else{
            getSupportActionBar().setTitle("All Hisory");
        }

        SharedPreferences pref = getSharedPreferences("teraSession", MODE_PRIVATE);
        // If no session value is stored, an empty id is still sent in the query.
        userId = pref.getString("uId", "");

        noInternetText = findViewById(R.id.internet_not);
        titleCount = findViewById(R.id.tv_count);

        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        // Formatted as year-month-day with zero padding, the same shape the picker produces and
        // the query's date parameter receives.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        dateText = findViewById(R.id.tv_date);
        dateText.setText(today);
        dateText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDatePicker(dateText);
            }
        });

        headerCard = findViewById(R.id.cv_header);
        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Mirrors the initial load below, so a pull applies the same locking and date
                // choice as opening the screen.
                isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
                if (!isOnline) {
                    noInternetText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    return;
                } else {
                    noInternetText.setVisibility(View.GONE);
                    if(getIntent().getExtras()!=null){
                        dateText.setEnabled(false);
                        headerCard.setVisibility(View.VISIBLE);
                    }
                    // Falls back to today's date if the text is blank; otherwise the trimmed shown
                    // text becomes the query date.
                    if(dateText.getText().toString().trim().isEmpty()){
                        loadHistory(userId, today);
                    } else {
                        loadHistory(userId, dateText.getText().toString().trim());
                    }
                }
            }
        });

        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
        if (!isOnline) {
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            noInternetText.setVisibility(View.GONE);
            // Posted to run after the view is laid out; it then shows the spinner and starts the
            // first load.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    if(getIntent().getExtras()!=null){
                        dateText.setEnabled(false);
                        headerCard.setVisibility(View.VISIBLE);
                    }
                    if(dateText.getText().toString().trim().isEmpty()){
                        loadHistory(userId, today);
                    } else {
                        loadHistory(userId, dateText.getText().toString().trim());
                    }
                }
            });
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void showDatePicker(final TextView dateView) {
        // The picker opens on the current day, not on the date already shown.
        final Calendar c = Calendar.getInstance();
        int cYear = c.get(Calendar.YEAR);
        int cMonth = c.get(Calendar.MONTH);
        int cDay = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, android.app.AlertDialog.THEME_HOLO_DARK, new DatePickerDialog.OnDateSetListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months are zero-based, so the month is raised by one before padding;
                // for example, month 2 and day 5 become "03" and "05", joined with the year by
                // dashes.
                selectedMonth+=1;
                String day = (selectedDay<10)? "0"+selectedDay: ""+selectedDay;
                String month = (selectedMonth<10)? "0"+selectedMonth: ""+selectedMonth;
                String selectedDate = selectedYear+"-"+month+"-"+day;
                dateView.setText(selectedDate);

                // Picking a date loads at once, without the spinner or the extras check that the
                // other load paths apply.
                loadHistory(userId, dateView.getText().toString().trim());
            }
        }, cYear, cMonth, cDay);
        datePickerDialog.show();
    }

    private void loadHistory(String userId, String date) {
        // An empty list and the count "Result (0)" appear immediately, so rows from an earlier
        // date vanish while the request runs.
        history = new ArrayList<GameHistoryItem>();

        titleCount.setText("Result (0)");

        adapter = new GameHistoryAdapter(this, history);
        recyclerView.setAdapter(adapter);

        // The user id and date go into the query as given; the response is a JSON array with one
        // object per bet.
        String url = "https://backend.example/api/game.php?type=view&u_id="+userId+"&date="+date;
        Log.e("AppDebug",":"+url);

        Request<JSONArray> request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                history = new ArrayList<GameHistoryItem>();

                // Declared outside the loop, but every field is reassigned for each element before
                // it is used.
                String i_id = null, i_fromTime = null, i_toTime = null, i_gameName = null, i_subGame = null, i_session = null, i_digits = null, i_points = null, i_pricePerPoint = null, i_totalAmount = null;
                for (int i = 0; i < response.length(); i++) {
                    // A JSON error, such as a missing key, skips only that element; the rest still
                    // load, and the count covers only the rows that parsed.
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        i_id = jsonObject.getString("id");
                        i_fromTime = jsonObject.getString("from_time");
                        i_toTime = jsonObject.getString("to_time");
                        i_gameName = jsonObject.getString("game_name");
                        i_subGame = jsonObject.getString("sub_game");
                        i_session = jsonObject.getString("session");
                        // Normalises the session: "Double Pana" becomes empty, and "open" or
                        // "close" in any case become "Open" or "Close"; other values pass through
                        // unchanged. The checks run in order, so an emptied value matches neither
                        // later test.
                        i_session = (i_session.equalsIgnoreCase("Double Pana"))? "" : i_session;
                        i_session = (i_session.equalsIgnoreCase("open"))? "Open" : i_session;
                        i_session = (i_session.equalsIgnoreCase("close"))? "Close" : i_session;
                        i_digits = jsonObject.getString("digits");
                        i_points = jsonObject.getString("points");
                        i_pricePerPoint = jsonObject.getString("point_per_price");
                        i_totalAmount = jsonObject.getString("total_amt");

                        // A missing, "null", "0" or empty total is recomputed as points times
                        // price per point; for points "10" and price "2.5" the total is 25.0,
                        // stored as "25.0". A value that fails to parse counts as 0, giving "0.0".
                        if(i_totalAmount==null || i_totalAmount.equalsIgnoreCase("null") || i_totalAmount.equalsIgnoreCase("0") || i_totalAmount.isEmpty()){
                            double pointValue = 0, pricePerPointValue = 0;

                            try {
                                pointValue = Double.parseDouble(i_points);
                            } catch (NumberFormatException e) {
                                // not a valid double
                            }

                            try {
                                pricePerPointValue = Double.parseDouble(i_pricePerPoint);
                            } catch (NumberFormatException e) {
                                // not a valid double
                            }
                            double total = pricePerPointValue * pointValue;
                            i_totalAmount = total+"";
                        }

                        GameHistoryItem item = new GameHistoryItem(i_id,i_fromTime,i_toTime,i_gameName,i_subGame,i_session,i_digits,i_points,i_pricePerPoint, i_totalAmount);
                        history.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A fresh adapter is attached instead of notifying the old one, because the old
                // adapter was built with the earlier list object.
                titleCount.setText("Result ("+history.size()+")");
                adapter = new GameHistoryAdapter(GameHistory.this, history);
                recyclerView.setAdapter(adapter);

                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list stays empty from the reset above, and the toast appears for
                // any error, not only for an empty result.
                swipeRefresh.setRefreshing(false);
                CustomToast.makeCustomToast(GameHistory.this, "No Data Found.", CustomToast.defaultDuration, 3).show();
            }
        });
        // The timeout is 50,000 ms, and retry rethrows the error at once, so Volley makes no
        // second attempt and any failure goes straight to the error listener.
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
    public void onBackPressed() {
        // Back always starts GameBoard with clear-top, which removes activities above an existing
        // GameBoard in the task, instead of simply finishing this screen.
        Intent intent = new Intent(getBaseContext(), GameBoard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
