/*
 * Shows a wallet withdrawal popup and reports withdrawal and payment outcomes to a wallet server.
 * The constructor reads the user id and mobile number from the "teraSession" preferences.
 * showPopup builds the window and wires its controls, and it must run before requestWithdrawal or
 * any PaymentStatusListener callback, since those dismiss the popupWindow it creates. The send
 * button checks the amount against the given balance and a stored minimum, then requestWithdrawal
 * posts it. Each payment callback sends a status for transactionId through
 * updateTransactionStatus, and successful server replies are passed on to the WalletActionListener
 * when one was given.
 */
package com.obralix.otajmatka.thirdstep.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.common.CustomToast;
import app.common.JsonConverter;
import app.common.NetworkUtils;
import com.app.shared.payment.listener.PaymentStatusListener;
import com.app.shared.payment.model.TransactionDetails;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.obralix.otajmatka.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawPopup implements PaymentStatusListener {

    /**
     * Created anew by each showPopup call and dismissed by every transaction callback.
     */
    PopupWindow popupWindow;
    Button sendButton;
    EditText mobileField, amountField;
    TextView balanceView;
    RadioGroup priceGroup;
    String userMobile, userId;
    String mobileText, amountText;
    /**
     * Sent as trans_id with every status update.
     */
    String transactionId;
    private Context context;
    /**
     * May be null; each use is guarded.
     */
    private WalletActionListener listener;

    public WithdrawPopup(Context context, WalletActionListener listener) {
        this.context = context;
        this.listener = listener;
        Activity activity = (Activity) context;
        // Absent keys fall back to empty strings, so the mobile field shows blank and f_uid is
        // sent empty.
        SharedPreferences sharedPreferences = context.getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("uId", "");
        userMobile = sharedPreferences.getString("uMobile", "");
    }

    private void showKeyboard(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            // Posting defers the keyboard request until the current touch event has been handled,
            // so it runs after the field has had a chance to take focus.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Returns the view's on-screen rectangle, or null for a null view or when getLocationOnScreen
     * throws a NullPointerException. Example: a 1080 by 200 view at (0, 120) gives left 0, top
     * 120, right 1080 and bottom 320.
     */
    private static Rect getViewBounds(View view) {
        Rect bounds;
        int viewLoc[] = new int[2];

        if (view == null) {
            return null;
        }

        try {
            view.getLocationOnScreen(viewLoc);
        } catch (NullPointerException e) {
            return null;
        }

        bounds = new Rect();
        bounds.left = viewLoc[0];
        bounds.top = viewLoc[1];
        bounds.right = bounds.left + view.getWidth();
        bounds.bottom = bounds.top + view.getHeight();

        return bounds;
    }

    /**
     * Posts trans_id and status as form fields. Only a reply whose error field reads "false" calls
     * listener.onSuccess, while a network error just closes the progress dialog.
     */
    private void updateTransactionStatus(final String transactionId, final String status) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://wallet.example/api/wallet_status.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JsonConverter jsonConverter = new JsonConverter(response);
                        JSONObject details = jsonConverter.toJsonObject();
                        try {
                            // If the reply lacks an error field, getString throws JSONException,
                            // which is printed, and the listener is not told.
                            if (details.getString("error").equals("false")) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        } catch (JSONException e) {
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
                Map<String, String> data = new HashMap<>();
                data.put("trans_id", transactionId);
                data.put("status", status);
                return data;
            }
        };
        // Each attempt may take 50 seconds; retry rethrows the error, so Volley gives up after the
        // first failure whatever getCurrentRetryCount returns.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        });
        // The request goes onto the queue from NetworkUtils, and the reply arrives later through
        // the listeners above.
        NetworkUtils.requestQueue(context).add(stringRequest);
    }

    @Override
    public void onTransactionCompleted(TransactionDetails response) {
        // A completed transaction is reported as "placed", distinct from the "success" sent by
        // onTransactionSuccess.
        updateTransactionStatus(transactionId, "placed");
        popupWindow.dismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onTransactionCancelled() {
        // Cancelled, failed and aborted transactions all report the same "cancel" status.
        updateTransactionStatus(transactionId, "cancel");
        popupWindow.dismiss();
    }

    @Override
    public void onTransactionFailed() {
        updateTransactionStatus(transactionId, "cancel");
        popupWindow.dismiss();
    }

    @Override
    public void onTransactionSuccess() {
        popupWindow.dismiss();
        updateTransactionStatus(transactionId, "success");
    }

    @Override
    public void onTransactionAborted() {
        updateTransactionStatus(transactionId, "cancel");
        popupWindow.dismiss();
    }


    /**
     * Closes the popup, then posts a pending withdrawal of the given amount string to the wallet
     * endpoint.
     */
    private void requestWithdrawal(final String amount) {
        popupWindow.dismiss();
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.show();
        // This URL with query parameters is built only for the log line below; the request itself
        // sends the same fields as a POST form body from getParams.
        Uri.Builder builder = Uri.parse("https://wallet.example/api/add_wallet.php").buildUpon();
        builder.appendQueryParameter("f_uid", userId);
        builder.appendQueryParameter("title", "Money Withdraw From");
        builder.appendQueryParameter("subject", "Wallet");
        builder.appendQueryParameter("description", "From Online");
        builder.appendQueryParameter("t_type", "dr");
        builder.appendQueryParameter("type", "WALLET");
        builder.appendQueryParameter("amount", amount);
        builder.appendQueryParameter("tax", "0");
        builder.appendQueryParameter("status", "pending");
        Log.e("WalletResponse", "::" + builder.build().toString());
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://wallet.example/api/add_wallet.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.e("WalletResponse", "::" + response);
                        JsonConverter jsonConverter = new JsonConverter(response);
                        JSONObject details = jsonConverter.toJsonObject();
                        try {
                            // On success the listener hears onSuccess first, then onWalletAction
                            // with the amount and "withdraw"; otherwise the server's msg field is
                            // shown as a toast.
                            if (details.getString("error").equals("false")) {
                                if (listener != null) {
                                    listener.onSuccess();
                                    listener.onWalletAction("" + amount, "withdraw");
                                }
                            } else {
                                CustomToast.makeCustomToast(context, details.getString("msg"),
                                        CustomToast.defaultDuration, 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure closes the progress dialog and shows a generic failure
                        // toast, the popup being already dismissed.
                        progressDialog.dismiss();
                        Log.e("ewrwerter", error.toString());
                        CustomToast.makeCustomToast(context, "Withdrawal request failed!", CustomToast.defaultDuration, 3).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("f_uid", userId);
                data.put("title", "Money Withdraw From");
                data.put("subject", "Wallet");
                data.put("description", "From Online");
                data.put("t_type", "dr");
                data.put("type", "WALLET");
                data.put("amount", amount);
                data.put("tax", "0");
                data.put("status", "pending");
                return data;
            }
        };
        // This is the same policy as for status updates: a 50-second timeout and no retries.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        });
        NetworkUtils.requestQueue(context).add(stringRequest);
    }

    /**
     * Formats with at least one integer digit, exactly one decimal place and no grouping. The US
     * symbols keep '.' as the separator, so Double.parseDouble can read the text back. Example:
     * 1234.56 becomes "1234.6" and 50 becomes "50.0".
     */
    public String formatAmount(double amount) {
        try {
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat df = new DecimalFormat("##0.0", otherSymbols);
            return df.format(amount);
        } catch (NumberFormatException err) {
            return amount + "";
        }
    }

    /**
     * Builds the popup from its layout, fills the balance and mobile fields, and wires the amount
     * buttons and the send button. It returns the window while showing it 100 ms later. balance
     * must parse as a double, here and again on each send.
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public PopupWindow showPopup(final Context context, LinearLayout top_linear, String balance) {
        popupWindow = new PopupWindow(context);
        final View view = View.inflate(context, R.layout.view_widm_wallet_popup, null);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Focusable so that the amount field can receive keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Measured now, before the delayed show, so the popup is placed from top_linear's position
        // at this moment.
        final Rect bounds = getViewBounds(top_linear);
        popupWindow.setAnimationStyle(R.style.Animation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The top edge sits 10 px below top_linear; for a bottom of 320 that is y = 330.
                popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, bounds.bottom + 10);
            }
        }, 100L);
        balanceView = view.findViewById(R.id.wal_avl_price);

        mobileField = view.findViewById(R.id.ed_mobile);
        mobileField.setText(userMobile);
        // The mobile number comes from the session preferences and cannot be edited.
        mobileField.setEnabled(false);
        amountField = view.findViewById(R.id.ed_amt);
        priceGroup = view.findViewById(R.id.price_r_g);
        amountField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(amountField);
                // Returning false lets the EditText still handle the touch itself, such as placing
                // the cursor.
                return false;
            }
        });
        sendButton = view.findViewById(R.id.btn_send_money);
        // The balance appears with one decimal, so "2500" shows as 2500.0 after the rupee sign.
        balanceView.setText("Available Balance : \u20B9" + formatAmount(Double.parseDouble(balance)));

        priceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each button adds 50, 100 or 200 to the current amount, with an empty field
                // counting as 0. Example: "120.0" plus the second button gives "220.0". The
                // listener fires only on a change of selection, so tapping the checked button
                // again adds nothing.
                double sum = 0;
                switch (i) {
                    case R.id.p_rb_button_1:
                        sum = amountField.getText().toString().trim().isEmpty() ? 0 : Double.parseDouble(amountField.getText().toString().trim());
                        sum = (sum + 50);
                        amountField.setText("" + formatAmount(sum));
                        // Keeps the cursor after the rewritten text.
                        amountField.setSelection(amountField.getText().length());
                        break;
                    case R.id.p_rb_button_2:
                        sum = amountField.getText().toString().trim().isEmpty() ? 0 : Double.parseDouble(amountField.getText().toString().trim());
                        sum = (sum + 100);
                        amountField.setText("" + formatAmount(sum));
                        amountField.setSelection(amountField.getText().length());
                        break;
                    case R.id.p_rb_button_3:
                        sum = amountField.getText().toString().trim().isEmpty() ? 0 : Double.parseDouble(amountField.getText().toString().trim());
                        sum = (sum + 200);
                        amountField.setText("" + formatAmount(sum));
                        amountField.setSelection(amountField.getText().length());
                        break;
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty text, an amount above the balance, then an amount
                // below the minimum withdrawal, which defaults to 1000 when none is stored.
                // Example: a balance of 5000 with amount "6000" gets the low balance message, and
                // "500" gets the minimum message.
                double balanceAmount = Double.parseDouble(balance);
                mobileText = mobileField.getText().toString().trim();
                amountText = amountField.getText().toString().trim();
                SharedPreferences sharedPreferences = WithdrawPopup.this.context.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                String min_withdrawal = sharedPreferences.getString("min_withdrawal", "1000");
                Toast toast = null;
                double amountValue = 0;
                try {
                    // Unparsable text leaves amountValue at 0 for the checks below.
                    amountValue = Double.parseDouble(amountText);
                } catch (NumberFormatException e) {

                }
                // A stored minimum that isn't numeric makes parseDouble throw here.
                double minimumWithdrawal = Double.parseDouble(min_withdrawal);
                if (amountText.equals("")) {
                    toast = CustomToast.makeCustomToast(WithdrawPopup.this.context,
                            WithdrawPopup.this.context.getString(R.string.a_f_blank),
                            CustomToast.defaultDuration, 3);
                } else if (amountValue > balanceAmount) {
                    toast = CustomToast.makeCustomToast(WithdrawPopup.this.context,
                            "Low balance in wallet!",
                            CustomToast.defaultDuration, 3);
                } else if (amountValue < minimumWithdrawal) {
                    toast = CustomToast.makeCustomToast(WithdrawPopup.this.context,
                            "Withdrawal amound should be greater than " + minimumWithdrawal,
                            CustomToast.defaultDuration, 3);
                } else {
                    amountValue = Double.parseDouble(amountText);
                    // The amount goes out as Java's double text, so "1500" is sent as "1500.0".
                    requestWithdrawal(amountValue + "");
                    return;
                }
                // Every failing branch above sets toast, so it is never null here.
                toast.show();
                // Brings the cursor back to the amount field for correction.
                amountField.setCursorVisible(true);
                amountField.requestFocus();

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

}
