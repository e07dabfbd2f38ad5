/*
 * Collects sign-up details from the form, checks them locally when the register button is tapped,
 * and posts them to a backend endpoint with Volley. A response whose "error" field is "false" has
 * its account fields saved into the "teraSession" preferences, and then GameBoard is opened; any
 * other response shows the server's message. The button handler copies the trimmed field text into
 * String fields before calling registerUser, which reads them both for the logged URL and later
 * inside getParams, so registerUser depends on that copy having been made. One non-cancelable
 * ProgressDialog is shown while the request is in flight, and whichever Volley callback runs
 * dismisses it.
 */
package com.obralix.otajmatka.firststep;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.common.CustomToast;
import app.common.JsonConverter;
import app.common.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.secondstep.GameBoard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {

    /**
     * All are bound in onCreate; all but uidaiField are read on each register tap, while
     * uidaiField only gets the touch listener that raises the keyboard.
     */
    EditText nameField, usernameField, mobileField, emailField, uidaiField, passwordField, confirmPasswordField, referralField;
    /**
     * Trimmed snapshots of the fields, refreshed on every register tap and kept between taps;
     * getParams reads whatever they hold when Volley encodes the request body.
     */
    String fullName = "", userName = "", mobile = "", email = "", uidai = "", password = "", confirmPassword = "", referralCode = "";
    JSONObject responseJson;
    JsonConverter apiResponse;
    /**
     * Refreshed in onCreate, onStart and onStop and again on each register tap; only the value
     * taken at the tap decides whether a request is sent.
     */
    boolean internetAvailable;
    /**
     * Built once in onCreate with setCancelable(false), so Back cannot close it; only the response
     * or error listener in registerUser dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * The showSoftInput call is posted to the view's queue so it runs after the current touch has
     * been handled and the field can take focus; disabled or non-focusable fields get no keyboard.
     */
    private void showKeyboard(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }


    /**
     * Shows the spinner, queues one form-encoded POST and returns at once; the listeners below run
     * later and handle success, server-side failure and network failure.
     */
    private void registerUser() {

        // Built only for logging; the password is left out so it never reaches the log.
        Uri.Builder builder = Uri.parse("https://backend.example/api/customer.php").buildUpon();
        builder.appendQueryParameter("type", "register");
        builder.appendQueryParameter("fullname", fullName);
        builder.appendQueryParameter("username", userName);
        builder.appendQueryParameter("uidai", uidai);
        builder.appendQueryParameter("mobile", mobile);
        builder.appendQueryParameter("email", email);
        builder.appendQueryParameter("referral", referralCode);

        Log.e("ApiDetails", ":Response:" + builder.toString());


        progressDialog.show();
        // The request URL has no query string; every value travels in the POST body built by
        // getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/customer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ApiDetails", "::" + response);

                progressDialog.dismiss();

                apiResponse = new JsonConverter(response);
                responseJson = apiResponse.toJsonObject();
                try {

                    // The flag is compared as text, so any value other than the exact string
                    // "false" takes the failure branch and shows the server's msg.
                    if (responseJson.getString("error").equals("false")) {

                        // Each getString throws JSONException when its key is missing, which skips
                        // everything after it, so nothing is saved and GameBoard is not opened
                        // unless all seven keys are present.
                        String uId = responseJson.getString("id");
                        String uFullName = responseJson.getString("fullname");
                        String uUidai = responseJson.getString("uidai");
                        String uUserName = responseJson.getString("username");
                        String uMobile = responseJson.getString("mobile");
                        String uEmail = responseJson.getString("email");
                        String uRCode = responseJson.getString("cref_code");


                        //Storing the response values to the session preferences after success.
                        SharedPreferences sharedPreferences = Register.this.getSharedPreferences("teraSession", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("uId", uId);
                        editor.putString("uFullName", uFullName);
                        editor.putString("uUidai", uUidai);
                        editor.putString("uUserName", uUserName);
                        editor.putString("uMobile", uMobile);
                        editor.putString("uEmail", uEmail);
                        editor.putString("uRCode", uRCode);

                        // apply commits to the in-memory preferences at once and writes to disk in
                        // the background, so GameBoard can already read these values.
                        editor.apply();


                        CustomToast.makeCustomToast(Register.this, responseJson.getString("msg"), CustomToast.defaultDuration, 1).show();


                        // Register is not finished here and stays in the back stack under
                        // GameBoard.
                        Intent intent = new Intent(Register.this, GameBoard.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    } else {
                        CustomToast.makeCustomToast(Register.this, responseJson.getString("msg"), CustomToast.defaultDuration, 3).show();
                    }

                } catch (JSONException e) {
                    // A malformed or incomplete response is reported to the user as the raw
                    // exception text.
                    e.printStackTrace();
                    Toast.makeText(Register.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Dismissed first so the spinner never stays up after a network or HTTP failure.
                progressDialog.dismiss();
                Toast.makeText(Register.this, error.toString(), Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("type", "registration");
                params.put("fullname", fullName);
                params.put("username", userName);
                params.put("uidai", uidai);
                params.put("mobile", mobile);
                params.put("email", email);
                params.put("password", password);
                params.put("referral", referralCode);

                return params;
            }
        };

        // Volley delivers both listeners on the main thread, so they can touch the dialog and
        // start activities directly.
        NetworkUtils.requestQueue(Register.this).add(stringRequest);
    }

    /**
     * super is not called, so Back does not finish this activity; PreLogin is started on top of it
     * with the reverse slide animation.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), PreLogin.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_register);

        internetAvailable = NetworkUtils.isNetworkAvailable(getBaseContext());

        // Style and message are set once here; registerUser only calls show and the listeners
        // dismiss.
        progressDialog = new ProgressDialog(this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        nameField = findViewById(R.id.ed_name);
        usernameField = findViewById(R.id.ed_uname);
        mobileField = findViewById(R.id.ed_mobile);
        emailField = findViewById(R.id.ed_email);
        uidaiField = findViewById(R.id.ed_uidai);
        passwordField = findViewById(R.id.ed_pwd);
        confirmPasswordField = findViewById(R.id.ed_cpwd);
        referralField = findViewById(R.id.ed_referral);

        // Every touch listener here returns false so the EditText still receives the event and
        // handles focus and cursor itself; the listener only asks for the keyboard.
        nameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(nameField);
                return false;
            }
        });

        usernameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(usernameField);
                return false;
            }
        });

        mobileField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(mobileField);
                return false;
            }
        });

        emailField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(emailField);
                return false;
            }
        });

        uidaiField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(uidaiField);
                return false;
            }
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(passwordField);
                return false;
            }
        });

        confirmPasswordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(confirmPasswordField);
                return false;
            }
        });

        referralField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(referralField);
                return false;
            }
        });

        LinearLayout linBackLogin = findViewById(R.id.lin_back_login);
        linBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing before starting Login takes Register off the back stack, so Back from
                // Login does not return to this form.
                finish();
                startActivity(new Intent(Register.this, Login.class));
                overridePendingTransition(R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        TextView tvRegFull = findViewById(R.id.tv_login);
        tvRegFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same path as the back link above: finish, then open Login.
                finish();
                startActivity(new Intent(Register.this, Login.class));
                overridePendingTransition(R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        Button regBtn = findViewById(R.id.reg_btn);
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked again at tap time so a connection lost after the screen opened is caught
                // before any request is queued.
                internetAvailable = NetworkUtils.isNetworkAvailable(getBaseContext());

                fullName = nameField.getText().toString().trim();
                userName = usernameField.getText().toString().trim();
                mobile = mobileField.getText().toString().trim();
                email = emailField.getText().toString().trim();
                // uidai is never read from uidaiField, so it is always sent empty.
                uidai = "";
                password = passwordField.getText().toString().trim();
                confirmPassword = confirmPasswordField.getText().toString().trim();
                referralCode = referralField.getText().toString().trim();

                if (!internetAvailable) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    // The OK button only closes the dialog; the user must tap register again once
                    // online.
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {

                    View focusView = null;

                    // Fires only when all five required fields are empty; email and referral are
                    // never checked and may be sent blank.
                    if (fullName.equals("") && userName.equals("") && mobile.equals("") && password.equals("") && confirmPassword.equals("")) {

                        CustomToast.makeCustomToast(Register.this, "All field is blank.", CustomToast.defaultDuration, 3).show();

                    } else {

                        // Checks run in this order and only the first failure is reported; for
                        // example an empty username plus mismatched passwords shows only the
                        // username message.
                        if (fullName.equals("")) {

                            CustomToast.makeCustomToast(Register.this, "Name field is blank.", CustomToast.defaultDuration, 3).show();

                            nameField.setCursorVisible(true);
                            focusView = nameField;

                        } else if (userName.equals("")) {

                            CustomToast.makeCustomToast(Register.this, "Username field is blank.", CustomToast.defaultDuration, 3).show();

                            usernameField.setCursorVisible(true);
                            focusView = usernameField;

                        } else if (mobile.equals("")) {

                            CustomToast.makeCustomToast(Register.this, "Mobile field is blank.", CustomToast.defaultDuration, 3).show();

                            mobileField.setCursorVisible(true);
                            focusView = mobileField;

                        } else if (mobile.length() < 5) {

                            CustomToast.makeCustomToast(Register.this, "Invalid mobile.", CustomToast.defaultDuration, 3).show();

                            mobileField.setCursorVisible(true);
                            focusView = mobileField;

                        } else if (password.equals("")) {

                            CustomToast.makeCustomToast(Register.this, "Password field is blank.", CustomToast.defaultDuration, 3).show();

                            passwordField.setCursorVisible(true);
                            focusView = passwordField;

                        } else if (confirmPassword.equals("")) {

                            CustomToast.makeCustomToast(Register.this, "Confirm Password field is blank.", CustomToast.defaultDuration, 3).show();

                            confirmPasswordField.setCursorVisible(true);
                            focusView = confirmPasswordField;

                        } else if (!password.equals(confirmPassword)) {

                            CustomToast.makeCustomToast(Register.this, "Password do not match to Confirm Password.", CustomToast.defaultDuration, 3).show();

                            confirmPasswordField.setCursorVisible(true);
                            focusView = confirmPasswordField;

                        } else {

                            // The return skips the requestFocus below, where focusView would still
                            // be null on this path.
                            registerUser();
                            return;
                        }

                        // Each branch that reaches this line sets focusView, so it is non-null
                        // here.
                        focusView.requestFocus();
                    }

                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar Up button leads to PreLogin, the same target as Back.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), PreLogin.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        // super still runs for every item, including Up.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        internetAvailable = NetworkUtils.isNetworkAvailable(getBaseContext());

    }

    @Override
    protected void onStop() {
        super.onStop(); // Always call the superclass method first
        // Refreshed again here, though the register handler re-reads it before use anyway.
        internetAvailable = NetworkUtils.isNetworkAvailable(getBaseContext());
    }
}
