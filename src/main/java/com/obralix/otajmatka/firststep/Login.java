/*
 * Login form. If the "teraSession" preferences already hold a uId, GameBoard is started as soon as
 * the screen is created. A tap on the login button re-checks connectivity, rejects blank fields
 * and posts a "login" request with username and password. On success, seven profile fields are
 * stored as the session and GameBoard opens; on failure, the server's "error_msg" is toasted. The
 * register and forgot links finish this screen before opening theirs, while back and the home
 * button open PreLogin.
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
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class Login extends AppCompatActivity {

    EditText userIdField, passwordField;
    TextView registerText;
    Button loginButton;
    ImageView showPasswordIcon, hidePasswordIcon;
    /**
     * Created in onCreate before any request can start, shown only by loginUser, and dismissed by
     * both response listeners.
     */
    ProgressDialog progressDialog ;

    /**
     * Trimmed field values, captured on each login tap.
     */
    String userName, password;

    JSONObject response;

    boolean internetAvailable;

    JsonConverter parser;

    /**
     * Posts the request onto the field's queue so it runs after the touch is handled; only
     * enabled, focusable fields get the keyboard.
     */
    private void showKeyboard(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    final InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Called only from the login button with the values just stored in the fields, so the
     * parameters and this.userName match. The parameters reach the POST form through getParams;
     * the URL builder exists only for the log line.
     */
    private void loginUser(String userName, String password) {

        // the password is left out so it never reaches the log
        Uri.Builder builder = Uri.parse("https://service.example/api/customer.php").buildUpon();
        builder.appendQueryParameter("type", "login");
        builder.appendQueryParameter("username", this.userName);

        Log.e("ApiDetails",":Response:"+builder.toString());

        // Shown before the request is queued; both listeners dismiss it, whatever the outcome.
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://service.example/api/customer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("DTAtatata", "::"+ response);

                progressDialog.dismiss();

                parser = new JsonConverter(response);

                Login.this.response = parser.toJsonObject();

                try {
                    // All seven profile fields are read before anything is stored, so a missing
                    // key throws before the session is partly written.
                    if (Login.this.response.getString("error").equals("false")) {

                        String uId = Login.this.response.getString("id");
                        String uFullName = Login.this.response.getString("fullname");
                        String uUidai = Login.this.response.getString("uidai");
                        String uUserName = Login.this.response.getString("username");
                        String uMobile = Login.this.response.getString("mobile");
                        String uEmail = Login.this.response.getString("email");
                        String uRCode = Login.this.response.getString("cref_code");

                        // These keys form the session: Launcher and this screen's onCreate treat a
                        // non-empty uId as logged in.
                        SharedPreferences.Editor editor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();

                        editor.putString("uId", uId);
                        editor.putString("uFullName", uFullName);
                        editor.putString("uUidai", uUidai);
                        editor.putString("uUserName", uUserName);
                        editor.putString("uMobile", uMobile);
                        editor.putString("uEmail", uEmail);
                        editor.putString("uRCode", uRCode);
                        // apply writes to disk in the background, but later reads in this process
                        // see the new values at once.
                        editor.apply();

                        CustomToast.makeCustomToast(Login.this, "Login Success", CustomToast.defaultDuration, 1).show();

                        // GameBoard is started on top without finishing this activity.
                        Intent lIntent = new Intent(Login.this, GameBoard.class);
                        startActivity(lIntent);

                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);

                    } else {

                        // Failure path: the server's own message is shown; a missing "error_msg"
                        // throws into the catch below.
                        String e = Login.this.response.getString("error_msg");

                        CustomToast.makeCustomToast(Login.this, e, CustomToast.defaultDuration, 3).show();
                    }

                } catch (JSONException jsonException) {
                    // A missing key or unparsable reply shows the exception text instead of moving
                    // on.
                    jsonException.printStackTrace();
                    CustomToast.makeCustomToast(Login.this, jsonException.toString(), CustomToast.defaultDuration, 3).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP failures show Volley's error text, and the progress dialog is
                // still closed.
                CustomToast.makeCustomToast(Login.this, error.toString(), CustomToast.defaultDuration, 3).show();

                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "login");
                params.put("username", userName);
                params.put("password", password);
                return params;
            }
        };

        NetworkUtils.requestQueue(this).add(stringRequest);
    }

    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The home (up) button opens PreLogin with the reverse slide; the item is still passed to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                Intent intent  = new Intent(getBaseContext(), PreLogin.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens PreLogin with the reverse slide and does not call super, so this activity is not
     * finished here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), PreLogin.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_login);

        showPasswordIcon = findViewById(R.id.showimg);
        hidePasswordIcon = findViewById(R.id.hideimg);

        // A spinner the user cannot cancel, so they wait until one of the two listeners closes it.
        progressDialog = new ProgressDialog(this, R.style.StyledDialog);
        progressDialog.setMessage(getString(R.string.pro_loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        // The login button re-checks connectivity on every tap, and that later value is the one
        // the check uses.
        internetAvailable = NetworkUtils.isNetworkAvailable(getBaseContext());

        SharedPreferences sessionSP = getSharedPreferences("teraSession", MODE_PRIVATE);

        String uId = sessionSP.getString("uId","");

        // An existing session opens GameBoard at once; this activity still sets up its views
        // below.
        if(!uId.isEmpty())
        {
            Intent lIntent = new Intent(getBaseContext(), GameBoard.class);
            startActivity(lIntent);
            overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
        }

        userIdField = findViewById(R.id.user_id);
        passwordField = findViewById(R.id.user_pwd);
        registerText = findViewById(R.id.tv_register);

        userIdField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(userIdField);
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

        loginButton = findViewById(R.id.login_btn);

        // Clicking this icon masks the password and swaps in the other icon. Changing the input
        // type moves the cursor, so setSelection puts it back at the end.
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hidePasswordIcon.setVisibility(View.VISIBLE);
                showPasswordIcon.setVisibility(View.GONE);
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordField.setSelection(passwordField.getText().length());

            }
        });

        // The reverse of the above: plain text makes the password readable, and the cursor again
        // goes to the end.
        hidePasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPasswordIcon.setVisibility(View.VISIBLE);
                hidePasswordIcon.setVisibility(View.GONE);
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordField.setSelection(passwordField.getText().length());
            }
        });

        // The row and the register text view both open Register the same way, finishing this
        // screen first.
        LinearLayout registerarea = findViewById(R.id.linear);

        registerarea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                Intent lIntent = new Intent(getBaseContext(), Register.class);
                startActivity(lIntent);

                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);

            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                Intent lIntent = new Intent(getBaseContext(), Register.class);
                startActivity(lIntent);

                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                internetAvailable = NetworkUtils.isNetworkAvailable(getBaseContext());

                userName = userIdField.getText().toString().trim();
                // The password is trimmed too, so leading or trailing spaces are never sent.
                password = passwordField.getText().toString().trim();

                if(!internetAvailable) {

                    AlertDialog.Builder builder=new AlertDialog.Builder(Login.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                } else if(userName.equals("") || password.equals("")) {

                    // Either field blank after trimming stops the request here.
                    CustomToast.makeCustomToast(Login.this, "User Id Or Password Field is Blank.", CustomToast.defaultDuration, 3).show();
                
                } else {

                    // Hides the keyboard using the password field's window token before the
                    // request starts.
                    hideKeyboard(passwordField);

                    loginUser(userName,password);
                }
            }});

        // This screen finishes before Forgot opens; Forgot's back key starts Login again.
        TextView fPwd = findViewById(R.id.frgt_pwd);
        fPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                Intent lIntent = new Intent(getBaseContext(), Forgot.class);
                startActivity(lIntent);

                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }
}
