/*
 * Screen for requesting a password reset. The user enters an email id or mobile number, and a tap
 * on the button re-checks connectivity, rejects blank input, hides the keyboard and posts a
 * "forgotpass" request through the shared Volley queue. The JSON reply's "error" field decides
 * which message is toasted: "msg" when it reads "false", otherwise "error_msg". The back key
 * returns to Login and closes this screen.
 */
package com.obralix.otajmatka.firststep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.common.CustomToast;
import app.common.JsonConverter;
import app.common.NetworkUtils;
import app.common.ProgressHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.obralix.otajmatka.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Forgot extends AppCompatActivity {

    EditText userIdField;
    Button forgotButton;

    /**
     * Last parsed reply. It is replaced on every response and read only inside the success
     * listener.
     */
    JSONObject response;

    /**
     * Connectivity result, first taken in onCreate and taken again on each button tap so the check
     * reflects the moment of the request.
     */
    boolean internetAvailable;
    /**
     * Trimmed contents of the id field, captured on tap and read later by getParams when Volley
     * builds the POST body.
     */
    String userInput;

    JsonConverter parser;

    /**
     * Posts the request onto the field's message queue so it runs after the current touch is
     * handled; disabled or non-focusable fields get no keyboard.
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

    private void sendForgotRequest() {

        // The progress indicator started here is closed by ProgressHelper.dismissProgress in both
        // the success and the error listener.
        new ProgressHelper(this,"Loading....\nPlease Wait");

        Uri.Builder builder = Uri.parse("https://service.example/api/customer.php").buildUpon();
        builder.appendQueryParameter("type", "forgotpass");
        builder.appendQueryParameter("username", userInput);

        // The built URL only feeds this log line; the request below carries the same two values as
        // a POST form body from getParams.
        Log.e("ApiDetails",":Response:"+builder.toString());

        StringRequest stringRequest =  new StringRequest(Request.Method.POST, "https://service.example/api/customer.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("DTAtatata", "::"+ response);

                ProgressHelper.dismissProgress();

                parser = new JsonConverter(response);

                Forgot.this.response = parser.toJsonObject();

                try {
                    // Any missing key, whether "error", "msg" or "error_msg", throws JSONException
                    // and lands in the catch below, which toasts the exception text.
                    if (Forgot.this.response.getString("error").equals("false")) {
                        CustomToast.makeCustomToast(Forgot.this, Forgot.this.response.getString("msg"), CustomToast.defaultDuration, 1).show();

                    } else {

                        CustomToast.makeCustomToast(Forgot.this, Forgot.this.response.getString("error_msg"), CustomToast.defaultDuration, 3).show();
                    }

                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    CustomToast.makeCustomToast(Forgot.this, jsonException.toString(), CustomToast.defaultDuration, 3).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ProgressHelper.dismissProgress();

                CustomToast.makeCustomToast(Forgot.this, error.toString(), CustomToast.defaultDuration, 3).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "forgotpass");
                params.put("username", userInput);
                return params;
            }

        };

        NetworkUtils.requestQueue(this).add(stringRequest);
    }

    /**
     * Login finishes itself before opening this screen, so it is started anew here and this
     * activity finishes instead of calling super.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(getBaseContext(), Login.class);
        startActivity(intent);
        finish();
    }

    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_forgot);

        internetAvailable = NetworkUtils.isNetworkAvailable(getBaseContext());

        userIdField = findViewById(R.id.user_id);
        userIdField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showKeyboard(userIdField);
                // Returning false lets the field still handle the touch itself, so focus and
                // cursor placement work as usual.
                return false;
            }
        });

        forgotButton = findViewById(R.id.forgot_btn);
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                internetAvailable = NetworkUtils.isNetworkAvailable(getBaseContext());

                // Trimmed, so input made only of spaces counts as blank in the check below.
                userInput = userIdField.getText().toString().trim();

                if(!internetAvailable) {

                    AlertDialog.Builder builder=new AlertDialog.Builder(Forgot.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int whichButton){
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                } else if(userInput.equals("")) {

                    CustomToast.makeCustomToast(Forgot.this, "Email Id/ Mobile Field is Blank.", CustomToast.defaultDuration, 3).show();

                } else {

                    hideKeyboard(userIdField);

                    sendForgotRequest();
                }
            }});


    }
}
