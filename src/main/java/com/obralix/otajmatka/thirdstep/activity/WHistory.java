/*
 * Shows the full wallet history page by page, starting after the balance has loaded. onCreate
 * reads the user id and calls loadBalance, and only a balance reply that parses starts
 * loadFirstPage. loadFirstPage fills the list with page 1 and attaches a load-more listener to the
 * new adapter. Each load-more shows a placeholder row for three seconds, increments the shared
 * page counter and calls loadMorePage. appendTransactions then adds the new rows to the same list,
 * and the pendingLoad field marks a page request in flight.
 */
package com.obralix.otajmatka.thirdstep.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import app.common.CustomToast;
import app.common.NetworkUtils;
import app.wallet.transactions.TransactionAdapter;
import app.wallet.transactions.TransactionItem;

import com.obralix.otajmatka.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WHistory extends AppCompatActivity {

    TextView balanceText;
    /**
     * pendingLoad is "" when no page load is running and "Already Call" while one is. Only a
     * successful loadMorePage resets it, so after a failed page no further pages are requested.
     */
    String availableAmount = "",pendingLoad = "",userId = "";
    ProgressDialog progressDialog;
    RelativeLayout mainPage;

    List<TransactionItem> transactions;
    private TransactionAdapter adapter;
    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    /**
     * The next page to fetch: 1 for the first load, then incremented just before each
     * loadMorePage, so requests go 1, 2, 3 and so on.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wallet_history);
        this.getSupportActionBar().setTitle(getString(R.string.w_history));
        SharedPreferences sharedPrefs = getSharedPreferences("teraSession", MODE_PRIVATE);
        // Defaults to "" when no session is stored; the requests still go out with that empty id.
        userId = sharedPrefs.getString("uId", "");

        mainPage = findViewById(R.id.r_main_page);
        balanceText = findViewById(R.id.wal_avl_price);

        recyclerView = findViewById(R.id.t_rec_view);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The same list object is handed to each adapter, so later adds and removes show up
        // through the adapter's notify calls.
        transactions = new ArrayList<>();

        loadBalance(userId);

    }

    private void loadBalance(final String userId) {
        // The last false makes the dialog non-cancelable, so the user waits until a response
        // handler dismisses it.
        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.p_wait), false, false);
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://api-server.example/api/check_avail_amount.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("AvlMResponse", response);
                        // Must be dismissed before loadFirstPage runs, because that call replaces
                        // the progressDialog field with a new dialog.
                        progressDialog.dismiss();
                        JSONObject jsonRootObject = null;
                        try {
                            jsonRootObject = new JSONObject(response);
                            if(jsonRootObject.has("avail_amount")){
                                availableAmount = jsonRootObject.getString("avail_amount").trim();
                                balanceText.setText("₹"+formatAmount(Double.valueOf(availableAmount)));
                                mainPage.setVisibility(View.VISIBLE);
                                // The history is only requested after a balance reply with
                                // "avail_amount" has parsed. A failed or keyless balance reply
                                // leaves the list empty. page is still 1 here.
                                loadFirstPage(userId,page);
                            }


                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", "wallet");
                params.put("user_id", userId);
                return params;
            }
        };
        // Long timeout; retry() hands the error on, so a failed attempt is not retried
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
                return 5000000;
            }
        });
        NetworkUtils.requestQueue(getBaseContext()).add(stringRequest);
    }




    /**
     * The page parameter shadows the field, so the listener below refers to the field through
     * WHistory.this.
     */
    private void loadFirstPage(String userId,int page) {

        progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.p_wait), false, false);
        Log.e("sdfsdfsdf","https://api-server.example/api/manage_wallet.php?user_id="+userId+"&page="+page);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api-server.example/api/manage_wallet.php?user_id="+userId+"&page="+page,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Clears first, so a repeated first-page load replaces the rows instead of
                        // doubling them. Rows missing any key are skipped with a printed
                        // JSONException.
                        transactions.clear();
                        for (int i = 0; i < response.length(); i++) {
                            TransactionItem transShow = new TransactionItem();
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                transShow.setId(jsonObject.getString("id"));
                                transShow.setTransId(jsonObject.getString("trans_id"));
                                transShow.setType(jsonObject.getString("type"));
                                transShow.setTitle(jsonObject.getString("title"));
                                transShow.setSubject(jsonObject.getString("subject"));
                                transShow.setDescription(jsonObject.getString("description"));
                                transShow.setTType(jsonObject.getString("t_type"));
                                transShow.setAmount(jsonObject.getString("amount"));
                                transShow.setDate(jsonObject.getString("date"));
                                transShow.setStatus(jsonObject.getString("status"));
                                transactions.add(transShow);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // A new adapter is created for each first-page load. The load-more
                        // listener must be attached to this instance, after it is set on the
                        // RecyclerView.
                        adapter = new TransactionAdapter(WHistory.this, recyclerView, transactions);
                        recyclerView.setAdapter(adapter);

                        progressDialog.dismiss();

                        adapter.setLoadMoreListener(new TransactionAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // pendingLoad guards against starting a second page load while one is running
                                if(transactions.size() > 4 && pendingLoad.equals("")){
                                    pendingLoad = "Already Call";
                                    // A null entry is added as a placeholder row at the end, and
                                    // the adapter is told about the insert at its index.
                                    transactions.add(null);
                                    adapter.notifyItemInserted(transactions.size() - 1);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // After 3000 ms the placeholder is removed.
                                            // notifyItemRemoved(size) gives the index it had: with
                                            // 10 real rows, the placeholder sat at 10 and size is
                                            // 10 again after the removal.
                                            transactions.remove(transactions.size() - 1);
                                            adapter.notifyItemRemoved(transactions.size());
                                            // Uses the fields via WHistory.this, since the method
                                            // parameters shadow them. The page is bumped before
                                            // the request, so the first load-more fetches page 2.
                                            WHistory.this.page++;
                                            loadMorePage(WHistory.this.userId, WHistory.this.page);
                                        }
                                    }, 3000);
                                }

                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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
                return 5000000;
            }
        });
        NetworkUtils.requestQueue(this).add(jsonArrayRequest);
    }


    /**
     * Requests the given page. Success clears pendingLoad before appending, so the next scroll can
     * trigger another page. An error shows the l_data_compltd toast and leaves pendingLoad set,
     * which stops further loads.
     */
    private void loadMorePage(String userId,int page){
        Log.e("WUrl","https://api-server.example/api/manage_wallet.php?user_id="+userId+"&page="+page);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api-server.example/api/manage_wallet.php?user_id="+userId+"&page="+page,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        pendingLoad = "";
                        appendTransactions(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.makeCustomToast(getApplicationContext(),getString(R.string.l_data_compltd), CustomToast.defaultDuration,1).show();
            }
        });
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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
                return 5000000;
            }
        });
        NetworkUtils.requestQueue(this).add(jsonArrayRequest);
    }


    public String formatAmount(double number){
        try{
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat decimalFormat = new DecimalFormat("##0.0", decimalFormatSymbols);
            return decimalFormat.format(number);
        }catch (NumberFormatException e){
            return number+"";
        }
    }

    /**
     * Adds the parsed rows after the existing ones without clearing, skipping rows with missing
     * keys. It then refreshes the whole adapter and calls finishLoading. An empty page changes no
     * rows but still goes through both calls.
     */
    public void appendTransactions(JSONArray response){
        for (int i = 0; i < response.length(); i++) {
            TransactionItem transShow = new TransactionItem();
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                transShow.setId(jsonObject.getString("id"));
                transShow.setTransId(jsonObject.getString("trans_id"));
                transShow.setType(jsonObject.getString("type"));
                transShow.setTitle(jsonObject.getString("title"));
                transShow.setSubject(jsonObject.getString("subject"));
                transShow.setDescription(jsonObject.getString("description"));
                transShow.setTType(jsonObject.getString("t_type"));
                transShow.setAmount(jsonObject.getString("amount"));
                transShow.setDate(jsonObject.getString("date"));
                transShow.setStatus(jsonObject.getString("status"));
                transactions.add(transShow);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        adapter.notifyDataSetChanged();
        adapter.finishLoading();

    }

    @Override
    public void onBackPressed() {
        // Does not call super; it returns to MWallet with CLEAR_TOP, which clears this screen if
        // MWallet is below it in the task.
        startActivity(new Intent(getBaseContext(),MWallet.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

}
