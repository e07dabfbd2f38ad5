/*
 * Lets a user place one bid on a game's sub-type: the screen reads the game and type details from
 * the launching Intent, loads suggested numbers for that type into an autocomplete field, and
 * keeps the wallet balance and the submit button state current. A submit tap rechecks the time
 * window for the chosen session, validateBid checks the digits and points against the type's rules
 * and the balance, showConfirmDialog shows the cost, and placeBid posts the bid. The digits,
 * points and submittedSession fields are filled by validateBid and read by placeBid's request, so
 * placeBid must run after validateBid. Every bid outcome calls fetchWalletBalance, which updates
 * walletBalance and then the menu badge.
 */
package com.obralix.otajmatka.thirdstep.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.CustomToast;
import app.common.JsonConverter;
import app.common.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.thirdstep.helper.ItemFilterAdapter;
import com.obralix.otajmatka.thirdstep.helper.NamedItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen per game and type pair; typeId from the Intent ("1" to "5") picks the digit count,
 * the pattern rule and the number list used throughout.
 */
public class GameBid extends AppCompatActivity {

    TextView dateText;
    EditText pointsInput;
    AutoCompleteTextView digitsInput;
    LinearLayout sessionLayout;
    RadioButton openRadio,closeRadio;

    /**
     * These default to empty strings so the screen can still build its title and requests when the
     * Intent carries no extras.
     */
    String userId, gameId = "", gameTitle = "", gameOpen = "", gameClose = "", typeId = "", typeTitle = "";
    Button submitButton;

    /**
     * Reused for each bid response, so they only ever hold the latest reply.
     */
    JSONObject response;
    JsonConverter parser;
    ProgressBar submitProgress;

    TextView internetNotice;
    boolean isOnline;
    SwipeRefreshLayout refreshLayout;

    /**
     * Replaced by a fresh list on every loadNumbers call, so a refresh never adds duplicate
     * suggestions to an old list.
     */
    private ArrayList<NamedItem> numbers = new ArrayList<>();
    private ItemFilterAdapter adapter;

    /**
     * session follows the radio buttons and starts as "open"; submittedSession, digits and points
     * are copies taken in validateBid, and placeBid's getParams reads them when the request is
     * built.
     */
    String session = "open", availAmount = "", submittedSession = "", digits = "", points = "";

    /**
     * Last whole-number balance parsed from the server; it stays at its previous value when a
     * reply can't be parsed, and 0 hides the badge.
     */
    int walletBalance = 0;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why updateWalletBadge checks it first.
     */
    TextView walletBadge;

    /**
     * Hides the given button and shows the progress bar so the bid can't be sent twice while one
     * is pending; both response paths restore them.
     */
    private void placeBid(final Button button, final ProgressBar progress) {
        button.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        String subUrl = "https://bids.example/api/game.php";
        // This builder only produces the logged string; the values actually sent are the POST body
        // from getParams below, which holds the same ten pairs.
        Uri.Builder builder = Uri.parse(subUrl).buildUpon();
        builder.appendQueryParameter("type", "start");
        builder.appendQueryParameter("u_id", userId);
        builder.appendQueryParameter("g_id", gameId);
        builder.appendQueryParameter("from_time", gameOpen);
        builder.appendQueryParameter("to_time", gameClose);
        builder.appendQueryParameter("game_name", gameTitle);
        builder.appendQueryParameter("sub_game", typeTitle);
        builder.appendQueryParameter("digits", digits);
        builder.appendQueryParameter("points", points);
        builder.appendQueryParameter("session", submittedSession);
        Log.e("ApiDetails",":Response:"+builder.toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, subUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                parser = new JsonConverter(result);
                response = parser.toJsonObject();
                try {
                    button.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    // The server sends error as the string "false" on success; any other value is
                    // shown as a failure toast with the server's msg.
                    if (response.getString("error").equals("false")) {
                        // Clearing both inputs after a success means a second tap has to pass the
                        // empty-digits check again, so the same bid isn't resent by accident.
                        pointsInput.setText("");
                        digitsInput.setText("");
                        CustomToast.makeCustomToast(GameBid.this, response.getString("msg"), CustomToast.defaultDuration, 1).show();
                    } else {
                        CustomToast.makeCustomToast(GameBid.this, response.getString("msg"), CustomToast.defaultDuration, 3).show();
                    }
                    // The balance is fetched again after both outcomes, and also when msg or error
                    // is missing (the catch below), so the badge shows what the server now holds.
                    fetchWalletBalance(userId);
                } catch (JSONException j) {
                    fetchWalletBalance(userId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                button.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                fetchWalletBalance(userId);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // I create map that hold our values
                Map<String, String> params = new HashMap<>();
                params.put("type", "start");
                params.put("u_id", userId);
                params.put("g_id", gameId);
                params.put("from_time", gameOpen);
                params.put("to_time", gameClose);
                params.put("game_name", gameTitle);
                params.put("sub_game", typeTitle);
                params.put("digits", digits);
                params.put("points", points);
                params.put("session", submittedSession);
                return params;
            }
        };
        // Each request gets a 50-second timeout, and because retry rethrows straight away, the
        // first timeout or failure goes right to the error listener with no second attempt.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        stringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = NetworkUtils.requestQueue(GameBid.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Returns 1 when exactly two neighbouring characters match and the third differs, for example
     * "112" or "455"; "121" gives 0 because only the first and last match, and "111" gives 0.
     * Expects at least three characters, which validateBid ensures by testing the length first.
     */
    private int isPairPattern(String s) {
        char a = s.charAt(0);
        char b = s.charAt(1);
        char c = s.charAt(2);
        if ((a == b && a != c) || (b == c && b != a))
            return 1;
        else
            return 0;
    }

    /**
     * Returns 1 only when no two of the first three characters are equal: "123" gives 1, "122" and
     * "212" give 0.
     */
    private int isAllDistinct(String s) {
        char a = s.charAt(0);
        char b = s.charAt(1);
        char c = s.charAt(2);
        if (a != b && a != c && b != a && b != c)
            return 1;
        else
            return 0;
    }

    /**
     * Returns 1 when all three characters match, as in "555"; "550" gives 0.
     */
    private int isAllSame(String s) {
        char a = s.charAt(0);
        char b = s.charAt(1);
        char c = s.charAt(2);
        if (a == b && a == c)
            return 1;
        else
            return 0;
    }

    /**
     * Posting to the view's queue waits until the current touch event has been handled, so the
     * keyboard request comes after the field takes focus; disabled or unfocusable fields are
     * skipped.
     */
    private void showKeyboard(final EditText input) {
        if (input.isEnabled() && input.isFocusable()) {
            input.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Shortens a number by its power of ten: 1500 has floor(log10) 3, so base 1 gives "1.5k";
     * 2,500,000 has 6, base 2, giving "2.5M". Below 1000 it prints the whole number with group
     * commas, for example "999". Zero makes log10 return negative infinity, which fails the test
     * below, so 0 prints as "0".
     */
    public static String formatCompact(final Number amount) {
        final long number = amount.longValue();

        final char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        final long value = (long) Math.floor(Math.log10(number));
        //Little surprise is that 18 is actually highest as Long.MAX_VALUE = 9,223,372,036,854,775,807 (9.22 quintillion)
        final long base = (value / 3);
        // base < suffix.length keeps the index inside the array; for numbers up to Long.MAX_VALUE,
        // base is at most 6.
        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(number / Math.pow(10, base * 3)) + suffix[(int) base];
        }
        return new DecimalFormat("#,##0").format(number);
    }

    /**
     * Fetches the numbers for one sub-game and rebuilds the autocomplete adapter; callers pass the
     * name already URL-encoded, with %20 for spaces, because it is added to the query string as it
     * is.
     */
    private void loadNumbers(String subGame) {
        //-sub game is string pass in api for loading numbers
        numbers = new ArrayList<>();
        //-The numbers get the api through JsonArrayRequest
        String url = "https://bids.example/api/number_master.php?sub_game=" + subGame;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        // Each element needs a "number" key; an element without it is logged and
                        // skipped, and the rest still load.
                        String name = jsonObject.getString("number");//get the number from api
                        //set and add to the common group of array source
                        numbers.add(new NamedItem(name));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The adapter is only swapped after the whole list has loaded, so the field keeps
                // its old suggestions until a request succeeds.
                adapter = new ItemFilterAdapter(GameBid.this, R.layout.custom_row, numbers);
                digitsInput.setAdapter(adapter);
                // Both the success and error paths stop the refresh spinner, since onRefresh
                // leaves it running for the three-digit types.
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
            }
        });
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        jsonArrayRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = NetworkUtils.requestQueue(GameBid.this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Enables or disables the main submit button for the current session: "open" checks gameOpen,
     * "close" checks gameClose, and any other value, such as the empty session of type "2", checks
     * gameOpen. The button is enabled only while that time today is still ahead of now.
     */
    private void updateSubmitState() {
        if (session.equalsIgnoreCase("open")) {
            // For example, at 10:15:00 with gameOpen "11:00:00", today's 11:00:00 is later than
            // now, so this test passes and the button stays enabled; at 11:05:00 the button is
            // disabled.
            if (!isTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameOpen)) {
                submitButton.setEnabled(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
                submitButton.setText("Bidding window for open is closed");
                return;
            }
        } else if (session.equalsIgnoreCase("close")) {
            if (!isTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameClose)) {
                submitButton.setEnabled(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
                submitButton.setText("Bidding window for close is closed");
                return;
            }
        } else {
            if (!isTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameOpen)) {
                submitButton.setEnabled(false);
                submitButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_5));
                submitButton.setText("Bidding window is closed");
                return;
            }
        }
        // Reached only when the chosen window is still open; it resets the text and background in
        // case an earlier call disabled the button.
        submitButton.setEnabled(true);
        submitButton.setText("Submit");
        submitButton.setBackground(getResources().getDrawable(R.drawable.buttonbackground_1));
    }

    /**
     * Returns only today's date, so gameOpen and gameClose (time-of-day values) can be joined to
     * it to form a full timestamp for isTimeAfter.
     */
    private String getCurrentDate() {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * Formats now in the same pattern that isTimeAfter parses, so the two strings can be compared.
     */
    private String getCurrentDateTime() {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        return simpleDateFormat.format(date);
    }

    /**
     * Returns true when time2 is strictly later than time1, since time2 is parsed into date1 and
     * compared with after. Any parse failure, for example a game time without seconds, returns
     * false, and callers then treat the window as closed.
     */
    public static boolean isTimeAfter(String time1, String time2) {
        try {
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            Date date1 = dateFormat.parse(time2);
            Date date2 = dateFormat.parse(time1);
            return date1.after(date2);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the inputs into the fields placeBid will send, then checks in this order: digits
     * present, digit count and pattern for the type, points present, points at least the minimum,
     * and cost within the balance. The first failed check shows a toast and stops; a typeId
     * outside "1" to "5" returns with no message.
     */
    private void validateBid() {
        // submittedSession is copied before the type branch runs, so it holds the session value
        // from the moment of the tap.
        submittedSession = session;
        digits = digitsInput.getText().toString().trim();
        points = pointsInput.getText().toString().trim();
        SharedPreferences settings = getSharedPreferences("orgDetails", MODE_PRIVATE);
        // point_price and point_minimum come from stored settings with defaults of 1 and 10;
        // values that fail to parse count as 0, which for the minimum lets any points value pass.
        String pointPrice = settings.getString("point_price", "1");
        String pointMinimum = settings.getString("point_minimum", "10");
        double pointsValue;
        try {
            // Text that won't parse as a number counts as 0 points, which then fails the minimum
            // check when the minimum is above zero.
            pointsValue = Double.parseDouble(points);
        } catch (NumberFormatException e) {
            pointsValue = 0;
        }
        double pointPriceValue;
        try {
            pointPriceValue = Double.parseDouble(pointPrice);
        } catch (NumberFormatException e) {
            pointPriceValue = 0;
        }
        double pointMinimumValue;
        try {
            pointMinimumValue = Double.parseDouble(pointMinimum);
        } catch (NumberFormatException e) {
            pointMinimumValue = 0;
        }
        // Cost is price times points: with price "1" and 50 points the bid costs 50, so a balance
        // of 40 gets the low-balance toast.
        double bidAmount = pointPriceValue * pointsValue;
        double currentBalance;
        try {
            currentBalance = Double.parseDouble(String.valueOf(walletBalance));
        } catch (NumberFormatException e) {
            currentBalance = 0;
        }
        if (typeId.equalsIgnoreCase("1")) {
            if (digits.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            if (digits.length() != 1) {
                CustomToast.makeCustomToast(GameBid.this, "Invalid Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            if (points.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Points", CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            // Because the test is strictly less than, a points value equal to the minimum is
            // accepted, for example 10 with a minimum of 10.
            if (pointsValue < pointMinimumValue) {
                CustomToast.makeCustomToast(GameBid.this, "Points should be greater than " + pointMinimum, CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            if (bidAmount > currentBalance) {
                CustomToast.makeCustomToast(GameBid.this, "Low balance in wallet!", CustomToast.defaultDuration, 3).show();
                return;
            }
        } else if (typeId.equalsIgnoreCase("2")) {
            // Type "2" has no session choice, so session is cleared here as it is in onCreate.
            session = "";
            if (digits.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            if (digits.length() != 2) {
                CustomToast.makeCustomToast(GameBid.this, "Invalid Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            if (points.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Points", CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            if (pointsValue < pointMinimumValue) {
                CustomToast.makeCustomToast(GameBid.this, "Points should be greater than " + pointMinimum, CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            if (bidAmount > currentBalance) {
                CustomToast.makeCustomToast(GameBid.this, "Low balance in wallet!", CustomToast.defaultDuration, 3).show();
                return;
            }
        } else if (typeId.equalsIgnoreCase("3")) {
            if (digits.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            // The length test comes first, so isAllDistinct never reads past the end of a shorter
            // string.
            if (digits.length() != 3 || isAllDistinct(digits) == 0) {
                CustomToast.makeCustomToast(GameBid.this, "Invalid Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            if (points.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Points", CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            if (pointsValue < pointMinimumValue) {
                CustomToast.makeCustomToast(GameBid.this, "Points should be greater than " + pointMinimum, CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            if (bidAmount > currentBalance) {
                CustomToast.makeCustomToast(GameBid.this, "Low balance in wallet!", CustomToast.defaultDuration, 3).show();
                return;
            }
        } else if (typeId.equalsIgnoreCase("4")) {
            if (digits.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            // Type "4" needs three characters with exactly one adjacent pair, as tested by
            // isPairPattern.
            if (digits.length() != 3 || isPairPattern(digits) == 0) {
                CustomToast.makeCustomToast(GameBid.this, "Invalid Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            if (points.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Points", CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            if (pointsValue < pointMinimumValue) {
                CustomToast.makeCustomToast(GameBid.this, "Points should be greater than " + pointMinimum, CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            if (bidAmount > currentBalance) {
                CustomToast.makeCustomToast(GameBid.this, "Low balance in wallet!", CustomToast.defaultDuration, 3).show();
                return;
            }
        } else if (typeId.equalsIgnoreCase("5")) {
            if (digits.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            // Type "5" needs three identical characters, as tested by isAllSame.
            if (digits.length() != 3 || isAllSame(digits) == 0) {
                CustomToast.makeCustomToast(GameBid.this, "Invalid Digits", CustomToast.defaultDuration, 3).show();
                digitsInput.setCursorVisible(true);
                digitsInput.requestFocus();
                return;
            }
            if (points.isEmpty()) {
                CustomToast.makeCustomToast(GameBid.this, "Enter Points", CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            if (pointsValue < pointMinimumValue) {
                CustomToast.makeCustomToast(GameBid.this, "Points should be greater than " + pointMinimum, CustomToast.defaultDuration, 3).show();
                pointsInput.setCursorVisible(true);
                pointsInput.requestFocus();
                return;
            }
            if (bidAmount > currentBalance) {
                CustomToast.makeCustomToast(GameBid.this, "Low balance in wallet!", CustomToast.defaultDuration, 3).show();
                return;
            }
        } else {
            return;
        }
        // Reached only when every check for a known type passed; the bid itself is sent later,
        // from the dialog's submit button.
        showConfirmDialog();
    }

    /**
     * Hides the badge for a zero balance and otherwise shows it in compact form, for example 1500
     * as "1.5k". Called both after a balance fetch and when the menu is created, because either
     * can happen first.
     */
    private void updateWalletBadge() {
        if (walletBadge != null) {
            if (walletBalance == 0) {
                if (walletBadge.getVisibility() != View.GONE) {
                    walletBadge.setVisibility(View.GONE);
                }
            } else {
                if (walletBadge != null) {
                    walletBadge.setText(formatCompact(walletBalance));
                    if (walletBadge.getVisibility() != View.VISIBLE) {
                        walletBadge.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Shows a non-cancelable summary of the bid: one bid, its cost, the current balance and the
     * balance left after it. With balance 100 and cost 30, the last line reads "₹ 70.0".
     */
    private void showConfirmDialog() {
        final Dialog dialog = new Dialog(GameBid.this);
        dialog.setContentView(R.layout.wallet_alert);
        dialog.setCancelable(false);

        TextView titleTV = dialog.findViewById(R.id.tv_title);
        TextView bidTV = dialog.findViewById(R.id.tv_bids);
        TextView amountTV = dialog.findViewById(R.id.tv_amount);
        TextView currentTV = dialog.findViewById(R.id.tv_bwallet);
        TextView availableTV = dialog.findViewById(R.id.tv_awallet);

        // The cost is worked out again from the same stored price and the same points copy that
        // validateBid used, so the dialog shows the amount that passed the balance check.
        SharedPreferences settings = getSharedPreferences("orgDetails", MODE_PRIVATE);
        String pointPrice = settings.getString("point_price", "1");

        double pointsValue;
        try {
            pointsValue = Double.parseDouble(points);
        } catch (NumberFormatException e) {
            pointsValue = 0;
        }
        double pointPriceValue;
        try {
            pointPriceValue = Double.parseDouble(pointPrice);
        } catch (NumberFormatException e) {
            pointPriceValue = 0;
        }
        double bidAmount = pointPriceValue * pointsValue;
        double currentBalance;
        try {
            currentBalance = Double.parseDouble(String.valueOf(walletBalance));
        } catch (NumberFormatException e) {
            currentBalance = 0;
        }
        double available = currentBalance - bidAmount;

        titleTV.setText(gameTitle + " (" + typeTitle + ")");
        bidTV.setText("1");
        amountTV.setText("₹ " + formatAmount(bidAmount));
        currentTV.setText("₹ " + formatAmount(currentBalance));
        availableTV.setText("₹ " + formatAmount(available));

        Button cancelButton = dialog.findViewById(R.id.btt_cancel);
        // This local button belongs to the dialog and hides the activity's field of the same name;
        // that is why placeBid is given GameBid.this.submitButton below.
        Button submitButton = dialog.findViewById(R.id.btt_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before placeBid runs, and placeBid hides the main button
                // until a response arrives, so one confirmation sends one request.
                dialog.dismiss();
                placeBid(GameBid.this.submitButton, GameBid.this.submitProgress);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set after show so the dialog's window exists; the transparent background lets the
        // layout's own shape show.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * CHECK USER WALLET BALANCE
     */
    private void fetchWalletBalance(final String userId) {
        String url = "https://bids.example/api/check_avail_amount.php";
        final StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("AvlMResponse", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("avail_amount")) {
                        availAmount = object.getString("avail_amount");
                        // A JSON null or the text "null" becomes an empty string, which then fails
                        // to parse, so walletBalance keeps its previous value.
                        if (availAmount == null || availAmount.equalsIgnoreCase("null"))
                            availAmount = "";
                        try {
                            // Only whole numbers are accepted; a value such as "150.5" fails to
                            // parse and leaves the old balance shown.
                            walletBalance = Integer.parseInt(availAmount);
                        } catch (NumberFormatException e) {
                        }
                        // The spinner is stopped here only when avail_amount is present; a reply
                        // without it, or one that isn't JSON, leaves it to other calls.
                        refreshLayout.setRefreshing(false);
                        updateWalletBadge();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("type", "wallet");
                map.put("user_id", userId);
                return map;
            }
        };
        // Same no-retry behaviour as the other requests: retry rethrows, so the first failure
        // reaches the error listener after at most 50 seconds.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        request.setRetryPolicy(policy);

        RequestQueue requestQueue = NetworkUtils.requestQueue(getBaseContext());
        requestQueue.add(request);
    }

    /**
     * Always uses a dot and one decimal place, whatever the device locale: 70 prints as "70.0" and
     * 1234.56 as "1234.6".
     */
    public String formatAmount(double amount) {
        try {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat df = new DecimalFormat("##0.0", otherSymbols);
            return df.format(amount);
        } catch (NumberFormatException e) {
            return amount + "";
        }
    }

    /**
     * Opens GameType again with this game's details, and CLEAR_TOP removes the screens above it;
     * super is not called, so this activity is closed only by that flag.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, GameType.class);
        intent.putExtra("gameId", gameId);
        intent.putExtra("gameTitle", gameTitle);
        intent.putExtra("gameOpen", gameOpen);
        intent.putExtra("gameClose", gameClose);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    /**
     * Reads the user and game details, sets up the inputs for the given type, and starts the first
     * window check and balance fetch when online.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_bid);

        SharedPreferences settings = getSharedPreferences("teraSession", MODE_PRIVATE);
        // The user id comes from the stored session settings; an empty id is still sent in the
        // requests.
        userId = settings.getString("uId", "");

        refreshLayout = findViewById(R.id.s_rlayout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        internetNotice = findViewById(R.id.internet_not);

        if (getIntent().getExtras() != null) {
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            gameOpen = getIntent().getStringExtra("gameOpen");
            gameClose = getIntent().getStringExtra("gameClose");
            typeId = getIntent().getStringExtra("typeId");
            typeTitle = getIntent().getStringExtra("typeTitle");
        }
        // The action bar title uses the same "game (type)" format as the confirmation dialog.
        getSupportActionBar().setTitle(gameTitle + " (" + typeTitle + ")");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Date cal = Calendar.getInstance().getTime();
        // Uses the device locale, so day and month names follow the phone's language.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM,yyyy", Locale.getDefault());
        String formatted_date = sdf.format(cal);

        pointsInput = findViewById(R.id.ed_points);
        digitsInput = findViewById(R.id.ac_digits);
        // A threshold of 1 shows suggestions after the first typed character.
        digitsInput.setThreshold(1);
        digitsInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        sessionLayout = findViewById(R.id.ll_session);
        openRadio = findViewById(R.id.rb_open);
        closeRadio = findViewById(R.id.rb_close);

        // Returning false lets the field's normal touch handling (focus, cursor) run after the
        // keyboard request.
        pointsInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(pointsInput);
                return false;
            }
        });
        digitsInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(digitsInput);
                return false;
            }
        });

        // The length filter stops typing past the digit count the type needs, and the matching
        // sub-game name loads its number list; validateBid still checks the exact length.
        if (typeId.equalsIgnoreCase("1")) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(1);
            digitsInput.setFilters(filterArray);
            loadNumbers("Single%20Digits");
        } else if (typeId.equalsIgnoreCase("2")) {
            // Type "2" hides the session choice and clears session, so updateSubmitState and the
            // submit handler fall back to the gameOpen time.
            session = "";
            sessionLayout.setVisibility(View.GONE);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(2);
            digitsInput.setFilters(filterArray);
            loadNumbers("Jodi%20Digits");
        } else if (typeId.equalsIgnoreCase("3")) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(3);
            digitsInput.setFilters(filterArray);
            loadNumbers("Single%20Pana");
        } else if (typeId.equalsIgnoreCase("4")) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(3);
            digitsInput.setFilters(filterArray);
            loadNumbers("Double%20Pana");
        } else if (typeId.equalsIgnoreCase("5")) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(3);
            digitsInput.setFilters(filterArray);
            loadNumbers("Triple%20Pana");
        }

        dateText = findViewById(R.id.tv_date);
        submitButton = findViewById(R.id.btn_subm);
        submitProgress = findViewById(R.id.pbar_subm);

        dateText.setText(formatted_date);
        // Each radio button clears the other by hand and rechecks the window for its session right
        // away.
        openRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRadio.setChecked(true);
                closeRadio.setChecked(false);
                session = "open";
                updateSubmitState();
            }
        });
        closeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRadio.setChecked(false);
                closeRadio.setChecked(true);
                session = "close";
                updateSubmitState();
            }
        });
        // The window is checked again at tap time, because the button's enabled state was set
        // earlier and the open or close time may have passed since then.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GameBid.this.session.equalsIgnoreCase("open")) {
                    if (!isTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameOpen)) {
                        CustomToast.makeCustomToast(GameBid.this, "Bidding window for open is closed", CustomToast.defaultDuration, 3).show();
                        return;
                    }
                } else if (GameBid.this.session.equalsIgnoreCase("close")) {
                    if (!isTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameClose)) {
                        CustomToast.makeCustomToast(GameBid.this, "Bidding window for close is closed", CustomToast.defaultDuration, 3).show();
                        return;
                    }
                } else {
                    if (!isTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameOpen)) {
                        CustomToast.makeCustomToast(GameBid.this, "Bidding window is closed", CustomToast.defaultDuration, 3).show();
                        return;
                    }
                }
                validateBid();
            }
        });
        // A pull refreshes the window state, the balance and the number list when online, and only
        // shows the offline notice otherwise.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
                if (isOnline) {
                    internetNotice.setVisibility(View.GONE);
                    updateSubmitState();
                    fetchWalletBalance(userId);
                    // Types "1" and "2" carry on to the setRefreshing(false) at the end, so the
                    // spinner stops at once while their number list is still loading.
                    if (typeId.equalsIgnoreCase("1")) {
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(1);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Single%20Digits");
                    } else if (typeId.equalsIgnoreCase("2")) {
                        session = "";
                        sessionLayout.setVisibility(View.GONE);
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(2);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Jodi%20Digits");
                    }
                    // The three-digit types leave the spinner to be stopped by loadNumbers
                    if (typeId.equalsIgnoreCase("3")) {
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(3);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Single%20Pana");
                        return;
                    } else if (typeId.equalsIgnoreCase("4")) {
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(3);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Double%20Pana");
                        return;
                    } else if (typeId.equalsIgnoreCase("5")) {
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(3);
                        digitsInput.setFilters(filterArray);
                        loadNumbers("Triple%20Pana");
                        return;
                    }
                } else {
                    internetNotice.setVisibility(View.VISIBLE);
                }
                refreshLayout.setRefreshing(false);
            }
        });
        // The first window check and balance fetch run from a posted task, after onCreate has
        // returned; offline, the notice is shown and nothing is fetched.
        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
        if (!isOnline) {
            internetNotice.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
        } else {
            internetNotice.setVisibility(View.GONE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateSubmitState();
                    fetchWalletBalance(userId);
                }
            });
        }
    }

    /**
     * Hides profile and logout on this screen and links the wallet's custom action view to the
     * badge field.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_menu, menu);
        final MenuItem walletItem = menu.findItem(R.id.wallet);
        final MenuItem profileItem = menu.findItem(R.id.profile);
        profileItem.setVisible(false);
        final MenuItem logoutItem = menu.findItem(R.id.logout);
        logoutItem.setVisible(false);
        View actionView = walletItem.getActionView();
        walletBadge = actionView.findViewById(R.id.wallet_badge);
        // A balance fetched before the menu existed is shown now that the badge view is available.
        updateWalletBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a custom action view don't reach the menu by themselves, so the tap is
                // forwarded to onOptionsItemSelected with the wallet item.
                onOptionsItemSelected(walletItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow goes back to GameType in the same way as onBackPressed; other items, the
        // wallet included, go to the default handling.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, GameType.class);
            intent.putExtra("gameId", gameId);
            intent.putExtra("gameTitle", gameTitle);
            intent.putExtra("gameOpen", gameOpen);
            intent.putExtra("gameClose", gameClose);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }
}
