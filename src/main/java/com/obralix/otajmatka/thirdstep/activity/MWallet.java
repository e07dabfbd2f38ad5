/*
 * Shows the signed-in user's wallet. onCreate reads the session from the "teraSession"
 * preferences, then starts two requests: loadBalance posts to the balance endpoint, and
 * loadHistory fetches the recent transactions. showTransactions turns those transactions into
 * TransactionItem rows in a RecyclerView. A deposit tap goes straight to onWalletAction, while a
 * withdraw tap opens the WithdrawPopup with the current balance. onWalletAction saves the agent
 * number from "orgDetails" as a contact, then opens a WhatsApp chat with a prefilled request.
 * onSuccess reruns both loads, and one ProgressDialog is shared by every load.
 */
package com.obralix.otajmatka.thirdstep.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;

import app.common.CustomToast;
import app.common.NetworkUtils;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.secondstep.GameBoard;
import com.obralix.otajmatka.thirdstep.helper.WalletActionListener;
import com.obralix.otajmatka.thirdstep.helper.WithdrawPopup;

import app.wallet.transactions.TransactionAdapter;
import app.wallet.transactions.TransactionItem;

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

public class MWallet extends AppCompatActivity implements WalletActionListener {

    TextView balanceText;
    CardView addMoneyCard,withdrawCard;
    LinearLayout addMoneyLayout,withdrawLayout,historyLayout;
    /**
     * availableAmount holds the trimmed balance string from the last balance reply and stays null
     * until one arrives. The other four come from the session preferences and are "" when a key is
     * missing.
     */
    String availableAmount,userId,username,fullName,mobile;
    /**
     * Built in onCreate from this activity and handed the balance on each withdraw tap. It also
     * receives every result forwarded by onActivityResult.
     */
    WithdrawPopup walletHelper;
    /**
     * Shared by loadBalance and loadHistory: each calls show() when it queues its request, and the
     * response handlers call dismiss().
     */
    ProgressDialog progressDialog;
    RelativeLayout mainPage;
    TextView viewAll;

    /**
     * showTransactions clears this list before filling it, so each history load replaces the rows
     * rather than appending to them.
     */
    List<TransactionItem> transactions;
    private TransactionAdapter adapter;
    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_manage_wallet);
        this.getSupportActionBar().setTitle(getString(R.string.w_history));
        walletHelper=new WithdrawPopup(MWallet.this, MWallet.this);

        historyLayout = findViewById(R.id.lin_wall_history);
        // Kept hidden until showTransactions finds at least one transaction.
        historyLayout.setVisibility(View.GONE);


        // A missing key yields "", so with no saved session the requests below still go out with
        // an empty user id.
        SharedPreferences sharedPrefs           = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId                                  =  sharedPrefs.getString("uId", "");
        fullName                                =  sharedPrefs.getString("uFullName", "");
        username                                =  sharedPrefs.getString("uUserName", "");
        mobile                                  =  sharedPrefs.getString("uMobile", "");

        // Created before loadBalance and loadHistory run, because both call show() on it straight
        // away.
        progressDialog=new ProgressDialog(MWallet.this);

        mainPage = findViewById(R.id.r_main_page);
        balanceText = findViewById(R.id.wal_avl_price);

        addMoneyCard = findViewById(R.id.card_add_money);
        addMoneyLayout = findViewById(R.id.lin_add_money);
        withdrawCard = findViewById(R.id.card_widr_money);
        withdrawLayout = findViewById(R.id.lin_widr_money);
        viewAll = findViewById(R.id.view_all);


        // Only touches the balance views, so it can start before the RecyclerView and list below
        // are set up.
        loadBalance(userId);

        recyclerView = findViewById(R.id.wall_recent_rv);
        layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Must exist before the history response reaches showTransactions, which clears and
        // refills this list.
        transactions = new ArrayList<>();


        addMoneyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWalletAction("","deposit");
            }
        });

        addMoneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWalletAction("","deposit");
            }
        });

        // Passes availableAmount, which is still null if the user taps before the balance reply
        // has arrived.
        withdrawCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                walletHelper.showPopup(MWallet.this,withdrawLayout,availableAmount);
            }
        });

        withdrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                walletHelper.showPopup(MWallet.this,withdrawLayout,availableAmount);
            }
        });


        // Runs in parallel with the balance request; both use the one dialog, so whichever
        // response comes first dismisses it.
        loadHistory(userId.trim());

        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // viewAll is only visible when more than four transactions have loaded; it opens
                // the paged WHistory screen.
                startActivity(new Intent(getBaseContext(),WHistory.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        // Both limits fall back to "500" when the organisation details are missing. Here they are
        // only shown as text, not checked against any amount.
        SharedPreferences orgDetPref = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        String min_deposit = orgDetPref.getString("min_deposit", "500");
        String min_withdrawal = orgDetPref.getString("min_withdrawal", "500");

        TextView depositTxt = findViewById(R.id.tv_deposit);
        depositTxt.setText("Deposit amound should be greater than ₹ "+min_deposit);
        TextView withdrawTxt = findViewById(R.id.tv_withdraw);
        withdrawTxt.setText("Withdrawal amound should be greater than ₹ "+min_withdrawal);

    }

    /**
     * Posts "type"="wallet" and the user id as form fields. A JSON reply with "avail_amount"
     * stores the trimmed value, shows it via formatAmount with a rupee sign and reveals the main
     * page. For example, "1234.56" becomes "₹1234.6". A reply without that key, or one that is not
     * JSON, leaves the page hidden.
     */
    private void loadBalance(final String userId) {
        Log.e("WUrl","https://api-server.example/api/check_avail_amount.php");
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://api-server.example/api/check_avail_amount.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("AvlMResponse", response);
                        JSONObject jsonRootObject = null;
                        try {
                            jsonRootObject = new JSONObject(response);
                            if(jsonRootObject.has("avail_amount")){
                                availableAmount = jsonRootObject.getString("avail_amount").trim();
                                // Double.valueOf throws NumberFormatException on a non-numeric
                                // value. It is caught below together with JSONException, so the
                                // balance text stays unchanged.
                                balanceText.setText("₹"+formatAmount(Double.valueOf(availableAmount)));
                                mainPage.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
     * Queries PhoneLookup's filter URI, which matches by phone number, and returns true as soon as
     * one row comes back. It needs READ_CONTACTS, which ensureContactSaved checks before calling.
     * The finally block closes the cursor on both return paths.
     */
    private boolean hasContact(Context context, String phone) {
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };

        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return false;
    }

    /**
     * Builds one batch: a raw contact with no account, then a name row and a mobile-number row
     * attached to it. applyBatch runs them together, and any failure is only printed.
     */
    private void saveContact(String number,String name){
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // This insert is operation 0. Each withValueBackReference(..., 0) below fills
        // RAW_CONTACT_ID with the id this insert produces, so it must stay first in the list.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        // A null name or number just skips that data row; with both null, only the bare raw
        // contact is inserted.
        if (name != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        }

        if (number != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        }
        try{
            // Needs WRITE_CONTACTS. The broad catch prints any failure and swallows it, so callers
            // never learn whether the contact was saved.
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Requests the list with the user id in the query string. On success it dismisses the dialog
     * and passes the array to showTransactions; on error it only dismisses, leaving the previous
     * list on screen.
     */
    public void loadHistory(String userId) {
        Log.e("WResp","https://api-server.example/api/manage_wallet.php?user_id="+userId);
        progressDialog.show();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api-server.example/api/manage_wallet.php?user_id="+userId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("WalletResponse", String.valueOf(response));
                        progressDialog.dismiss();
                        showTransactions(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        // Volley's DefaultRetryPolicy arguments are an initial timeout of 500000 ms, one retry and
        // a backoff multiplier of 1.0. The single retry therefore waits 500000 + 500000 × 1.0 =
        // 1000000 ms.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                1,
                1.0f));
        NetworkUtils.requestQueue(this).add(jsonArrayRequest);
    }


    /**
     * The "##0.0" pattern always keeps at least one integer digit and exactly one decimal, without
     * grouping. For example, 2500 becomes "2500.0" and 12.34 becomes "12.3". US symbols keep the
     * decimal separator a dot whatever the device locale.
     */
    public String formatAmount(double number){
        try{
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat decimalFormat = new DecimalFormat("##0.0", decimalFormatSymbols);
            return decimalFormat.format(number);
        }catch (NumberFormatException e){
            return number+"";
        }
    }

    // Adds the number as a contact unless it is already saved; asks for the contact permissions first
    public void ensureContactSaved(String contactNumber,String name) {
        final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS};

        // If either permission is missing, it only requests both with request code 5 and returns
        // without saving. The contact is then saved on a later call made after both are granted.
        if (ContextCompat.checkSelfPermission(MWallet.this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MWallet.this, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MWallet.this, PERMISSIONS[0])) {
                ActivityCompat.requestPermissions(MWallet.this, new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS},5);
            } else {
                ActivityCompat.requestPermissions(MWallet.this, new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS},5);
            }
        } else {
            // Checking first keeps repeated deposit or withdraw taps from adding duplicate
            // contacts for the same number.
            if(!hasContact(this,contactNumber)){
                saveContact(contactNumber,name);
            }

        }
    }

    /**
     * Rebuilds the list from the array and sets a fresh adapter. An object missing any of the ten
     * keys throws JSONException and is skipped. Visibility follows the count: 5 items show both
     * viewAll and the history section, 3 hide only viewAll, and 0 hide both.
     */
    public void showTransactions(JSONArray response){
        transactions.clear();
        for (int i = 0; i < response.length(); i++) {
            // The item is created before parsing, and add() is the last step in the try block. A
            // row that fails part-way is therefore dropped and never half-filled in the list.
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
        adapter = new TransactionAdapter(MWallet.this,recyclerView, transactions);
        recyclerView.setAdapter(adapter);

        if(transactions.size()>4){
            viewAll.setVisibility(View.VISIBLE);
        }else{
            viewAll.setVisibility(View.GONE);
        }

        if(transactions.size()>=1){
            historyLayout.setVisibility(View.VISIBLE);
        }else{
            historyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Called through WalletActionListener. It reruns both loads so the balance and the list match
     * the server again, and each load shows the shared dialog.
     */
    @Override
    public void onSuccess() {
        loadBalance(userId);
        loadHistory(userId);
    }

    /**
     * Does nothing unless "orgDetails" holds a "whatsapp" number that is non-empty and not the
     * text "null". It then tries to save that number as a contact. A type of "deposit" or
     * "withdraw" (case ignored) sends a message after 500 ms; any other type stops after the
     * contact step.
     */
    @Override
    public void onWalletAction(String reason, String type) {
        SharedPreferences sharedPrefs = getSharedPreferences("orgDetails", MODE_PRIVATE);
        final String whatsapp = sharedPrefs.getString("whatsapp", "");
        if ((whatsapp != null) && (!whatsapp.equalsIgnoreCase("null")) && !whatsapp.isEmpty()) {

            ensureContactSaved(whatsapp, "Example Games AGENT");

            if (type.equalsIgnoreCase("deposit")) {
                // new Handler() posts to the looper of the thread calling onWalletAction. The
                // delay lets the contact step run before the chat opens.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            String message = reason;

                            // Removes "-", "+", ".", "^", ":" and "," and then spaces. For
                            // example, "+91 98-765" becomes "91 98765" and then "9198765".
                            String toNumber = whatsapp.replaceAll("[-+.^:,]","");
                            toNumber = toNumber.replaceAll(" ","");
                            message = "I want to deposit " + message+"\n\nMy Details are,";
                            message = message + "\n";
                            message = message + "Fullname : "+fullName;
                            message = message + "\n";
                            message = message + "Mobile No. : "+mobile;
                            message = message + "\n";
                            message = message + "Username : "+username;

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra("jid", toNumber + "@s.whatsapp.net");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "" + message);
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.setType("text/plain");
                          startActivity(sendIntent);
                        } catch (ActivityNotFoundException ex) {
                            CustomToast.makeCustomToast(MWallet.this, "WhatsApp is not installed.", CustomToast.defaultDuration, 3).show();
                        }
                    }
                }, 500);
            } else if (type.equalsIgnoreCase("withdraw")) {
                // Same flow as the deposit branch; only the opening words say "withdraw".
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            String message = reason;

                            String toNumber = whatsapp.replaceAll("[-+.^:,]","");
                            toNumber = toNumber.replaceAll(" ","");
                            message = "I want to withdraw " + message+"\n\nMy Details are,";
                            message = message + "\n";
                            message = message + "Fullname : "+fullName;
                            message = message + "\n";
                            message = message + "Mobile No. : "+mobile;
                            message = message + "\n";
                            message = message + "Username : "+username;

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra("jid", toNumber + "@s.whatsapp.net");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "" + message);
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.setType("text/plain");
                          startActivity(sendIntent);
                        } catch (ActivityNotFoundException ex) {
                            CustomToast.makeCustomToast(MWallet.this, "WhatsApp is not installed.", CustomToast.defaultDuration, 3).show();
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded after the default handling, so walletHelper sees results for
        // requests it started from this activity.
        walletHelper.onActivityResult(requestCode,resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never finishes this screen directly. It reopens GameBoard
        // with CLEAR_TOP, which clears everything above an existing GameBoard in the task.
        startActivity(new Intent(getBaseContext(),GameBoard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

}
