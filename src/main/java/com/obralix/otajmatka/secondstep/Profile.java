/*
 * Shows the signed-in customer's profile from the "teraSession" preferences and lets the user
 * change date of birth, address, the Facebook field and the photo, or set a new password. Both
 * changes go to the backend as Volley form POSTs. onCreate fills the fields and wires the
 * listeners. The edit icon unlocks the three editable fields and the add-photo button, while the
 * change-password row toggles the password card and locks the profile fields. photoMode links the
 * photo picker to the update button: the update encodes the ImageView's bitmap only when photoMode
 * is 1. Picker results reach ImagePicker through the two result callbacks, and leaving the screen
 * opens GameBoard.
 */
package com.obralix.otajmatka.secondstep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.common.CustomToast;
import app.common.ImagePicker;
import app.common.JsonConverter;
import app.common.JsonParser;
import app.common.NetworkUtils;
import app.common.ProgressHelper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obralix.otajmatka.R;
import textdrawable.TextDrawable;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the profile screen; all view references and session values below are activity
 * fields so the anonymous listeners and request callbacks can read and change them.
 */
public class Profile extends AppCompatActivity {

    ImageView userImage, editIcon, cancelImageButton, addImageButton;
    TextView changePasswordText;
    CardView passwordCard;
    ProgressBar changePasswordProgress;
    EditText nameField, emailField, mobileField, usernameField, dobField, addressField, facebookField,
            newPasswordField, confirmPasswordField;
    Button cancelButton, updateButton;
    /**
     * Last bitmap taken from the ImageView for upload; set by the update button and cleared to
     * null when the user cancels the picked photo.
     */
    Bitmap selectedPhoto = null;
    /**
     * photoBase64 starts empty and is reset on every update press, so an empty string means "no
     * new photo" in the update_profile request.
     */
    String fullName, userId, profileFlag, photoBase64 = "", userName, email, mobile, dob, savedFacebook, savedAddress;
    ImagePicker imagePicker;
    /**
     * 1 after the user taps add-photo, 0 initially and after the cancel button; only 1 lets the
     * update button encode and send the displayed image.
     */
    int photoMode = 0;



    /**
     * Shows a blocking progress dialog, then queues a POST with type update_profile, the stored
     * userId and the four given values. The dialog is dismissed on both the response and the error
     * path. The photo argument is Base64 PNG text from encodeBitmap, or an empty string when no
     * new photo is sent.
     */
    private void updateProfile(final String dob, final String address, final String facebook, final String photo  ) {
        new ProgressHelper(Profile.this, "Updating....\nPlease Wait");
        String url = "https://backend.example/api/customer.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("Datttaa", "::"+ response);
                        ProgressHelper.dismissProgress();
                        // The parsed reply is kept in the activity fields jsonConverter and
                        // profileJson, declared further down. A reply without "error" or "msg"
                        // throws JSONException, which is only printed, so the user then sees no
                        // toast.
                        jsonConverter = new JsonConverter(response);
                        profileJson = jsonConverter.toJsonObject();
                        try {
                            Toast toast;
                            // An "error" string of exactly "false" counts as success and uses
                            // toast style 1; any other value shows the server's "msg" with style
                            // 3.
                            if (profileJson.getString("error").equals("false")) {
                                toast = CustomToast.makeCustomToast(Profile.this, profileJson.getString("msg"), CustomToast.defaultDuration, 1);
                            } else {
                                toast = CustomToast.makeCustomToast(Profile.this, profileJson.getString("msg"), CustomToast.defaultDuration, 3);
                            }
                            toast.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressHelper.dismissProgress();
                // Network or HTTP failures show the raw VolleyError text as a long toast.
                Toast.makeText(Profile.this, error.toString(),Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this when it builds the form body. The values come from the method's
            // final parameters, and the id from the userId field read at that moment.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url.
                Map<String, String> params = new HashMap<String, String>();

                params.put("type", "update_profile");
                params.put("id", userId);
                params.put("dob", dob);
                params.put("facebook", facebook);
                params.put("address", address);
                params.put("photo", photo);
                return params;
            }
        };
        NetworkUtils.requestQueue(this).add(stringRequest);
    }

    @SuppressLint({"ClickableViewAccessibility", "CheckResult"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_profile);

        // Each missing key yields an empty string, so the code below can call isEmpty and
        // equalsIgnoreCase on these values without null checks.
        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("uId", "");
        fullName = sharedPreferences.getString("uFullName", "");
        userName = sharedPreferences.getString("uUserName", "");
        mobile = sharedPreferences.getString("uMobile", "");
        email = sharedPreferences.getString("uEmail", "");
        profileFlag = sharedPreferences.getString("uProfile", "");
        dob = sharedPreferences.getString("uDob", "");
        savedFacebook = sharedPreferences.getString("uFacebook", "");
        savedAddress = sharedPreferences.getString("uAddress", "");
        Log.e("Dataa", "::"+ userId);
        // A stored literal "null", in any letter case, is treated as blank so the field shows
        // nothing instead of that word.
        if(dob.equalsIgnoreCase("null"))
            dob = "";
        if(savedFacebook.equalsIgnoreCase("null"))
            savedFacebook = "";
        if(savedAddress.equalsIgnoreCase("null"))
            savedAddress = "";

        imagePicker = new ImagePicker(this);
        TextView changePasswordLabel = findViewById(R.id.tv_changePassword);

        // The screen opens read-only: the password card, photo buttons and update button are
        // hidden and every text field is disabled until edit or change-password mode enables some
        // of them.
        passwordCard = findViewById(R.id.cv4);
        passwordCard.setVisibility(View.GONE);
        editIcon = findViewById(R.id.iv_edit);
        userImage = findViewById(R.id.user_iv_img);
        addImageButton = findViewById(R.id.add_image);
        cancelImageButton = findViewById(R.id.cancle_image);
        addImageButton.setVisibility(View.GONE);
        cancelImageButton.setVisibility(View.GONE);

        nameField = findViewById(R.id.et_name);
        nameField.setEnabled(false);
        emailField = findViewById(R.id.et_email);
        emailField.setEnabled(false);
        mobileField = findViewById(R.id.et_mobile);
        mobileField.setEnabled(false);
        usernameField = findViewById(R.id.et_username);
        usernameField.setEnabled(false);
        dobField = findViewById(R.id.et_dob);
        dobField.setEnabled(false);
        addressField = findViewById(R.id.et_address);
        addressField.setEnabled(false);
        facebookField = findViewById(R.id.et_facebook);
        facebookField.setEnabled(false);

        cancelButton = findViewById(R.id.btn_cancle);
        changePasswordText = findViewById(R.id.btn_changepwd);
        changePasswordProgress = findViewById(R.id.pbar_changepwd);
        updateButton = findViewById(R.id.btn_update);
        updateButton.setVisibility(View.GONE);
        newPasswordField = findViewById(R.id.et_newpwd);
        newPasswordField.setEnabled(false);

        confirmPasswordField = findViewById(R.id.et_cnfpwd);
        confirmPasswordField.setEnabled(false);
        // Each touch listener asks for the soft keyboard and returns false so the EditText still
        // handles the touch itself; showKeyboard does nothing while the field is disabled.
        mobileField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(mobileField);
                return false;
            }
        });
        usernameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(usernameField);
                return false;
            }
        });
        emailField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(emailField);
                return false;
            }
        });
        dobField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(dobField);
                return false;
            }
        });
        addressField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(addressField);
                return false;
            }
        });
        facebookField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(facebookField);
                return false;
            }
        });
        newPasswordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(newPasswordField);
                return false;
            }
        });
        confirmPasswordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(confirmPasswordField);
                return false;
            }
        });

        // setting details
        nameField.setText(fullName);
        emailField.setText(email);
        mobileField.setText(mobile);
        usernameField.setText(userName);
        dobField.setText(dob);
        addressField.setText(savedAddress);
        facebookField.setText(savedFacebook);

        // fullName is trimmed in place, and the cancel-photo listener later reads that trimmed
        // value. Initials are built from the upper-cased name, e.g. "a b. smith" gives "ABS"; an
        // empty name leaves an empty avatar label.
        String initials = "";
        if (!fullName.isEmpty()) {
            fullName = fullName.trim();
        }
        if (!fullName.isEmpty()) {
            initials = initials(fullName.toUpperCase());
        }

        // Only a flag of "1", in any case, loads a server photo; the image address is built from
        // userId with a .png name. Any other value, including empty, draws the initials avatar.
        if (profileFlag != null && !profileFlag.isEmpty()
                && profileFlag.equalsIgnoreCase("1")
        ) {
            userImage.setVisibility(View.VISIBLE);
            String imgUrl = "https://backend.example/back_end/upload/customer/" + userId + ".png";
            Log.e("Dtataa", "::"+ imgUrl);
            // Uses the launcher drawable as the placeholder while loading and marks the request
            // HIGH priority.
            BaseRequestOptions<RequestOptions> reqOptions = new RequestOptions()
                    .placeholder(R.drawable.launcher)
                    .priority(Priority.HIGH);
            // Skips Glide's memory cache but allows disk caching of both source and resized
            // images.
            RequestBuilder<Drawable> builder = Glide.with(Profile.this)
                    .load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true).apply(reqOptions);
            builder.thumbnail(0.1f);
            builder.into(userImage);
        } else {

            userImage.setVisibility(View.VISIBLE);
            // Round text avatar 60 by 60 with font size 16 on a fixed colour; the same setup is
            // repeated in the cancel-photo listener.
            TextDrawable.Builder avatarConfig = TextDrawable.builder().beginConfig();
            avatarConfig.width(60);
            avatarConfig.height(60);
            avatarConfig.fontSize(16);
            int avatarColor = Color.parseColor("#FFA726");
            TextDrawable drawable = avatarConfig.endConfig().buildRound(initials, avatarColor);
            userImage.setImageDrawable(drawable);
        }
        // Drops a picked photo: clears selectedPhoto, hides the cancel button and redraws the
        // initials avatar. photoMode is left unchanged, so whether a photo is still sent depends
        // on the BitmapDrawable check in the update listener.
        cancelImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String initials = "";
                if (!fullName.isEmpty()) {
                    initials = initials(fullName.toUpperCase());
                }
                selectedPhoto = null;
                cancelImageButton.setVisibility(View.GONE);
                userImage.setVisibility(View.VISIBLE);
                TextDrawable.Builder avatarConfig = TextDrawable.builder().beginConfig();
                avatarConfig.width(60);
                avatarConfig.height(60);
                avatarConfig.fontSize(16);
                int avatarColor = Color.parseColor("#FFA726");
                TextDrawable drawable = avatarConfig.endConfig().buildRound(initials, avatarColor);
                userImage.setImageDrawable(drawable);
            }
        });

        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks that a new photo was requested before the picker opens; ImagePicker is
                // handed the cancel button and the ImageView.
                photoMode = 1;
                imagePicker.pickImage(cancelImageButton, userImage);
            }
        });

        // Resets photoMode, shows the edit icon again and closes the password card. The profile
        // fields, the update button and the add-photo button keep whatever state they had.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                photoMode = 0;
                editIcon.setVisibility(View.VISIBLE);
                passwordCard.setVisibility(View.GONE);
                newPasswordField.setEnabled(false);
                confirmPasswordField.setEnabled(false);
            }
        });
        // Checks in order: empty new password, empty confirmation, then equality. Values are not
        // trimmed, so a single space counts as entered. For example "abc" against "abd" fails the
        // equality check and shows the mismatch toast with focus on the confirmation field.
        changePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwdString = newPasswordField.getText().toString();
                String confirmPwdString = confirmPasswordField.getText().toString();
                if (newPwdString.equals("")) {
                    hideKeyboard();
                    CustomToast.makeCustomToast(Profile.this,
                            getString(R.string.pro_prf_en_pwd),
                            CustomToast.defaultDuration, 3)
                            .show();
                    newPasswordField.setCursorVisible(true);
                    newPasswordField.requestFocus();
                } else if (confirmPwdString.equals("")) {
                    hideKeyboard();
                    CustomToast.makeCustomToast(Profile.this,
                            getString(R.string.pro_prf_c_pwd),
                            CustomToast.defaultDuration, 3)
                            .show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                } else if (newPwdString.equals(confirmPwdString)) {
                    hideKeyboard();
                    // Only a matching, non-empty pair reaches the server, together with the
                    // session's userId.
                    changePassword(userId, newPwdString);
                } else {
                    hideKeyboard();
                    CustomToast.makeCustomToast(Profile.this,
                            getString(R.string.pro_prf_pwd_msg),
                            CustomToast.defaultDuration, 3)
                            .show();
                    confirmPasswordField.setCursorVisible(true);
                    confirmPasswordField.requestFocus();
                }

            }
        });


        // Enters profile edit mode: only date of birth, address and Facebook become editable,
        // while name, email, mobile and username stay locked. The password card is closed, so
        // password and profile editing are not open together. The cursor is placed at the end of
        // the date text.
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordCard.setVisibility(View.GONE);
                confirmPasswordField.setEnabled(false);
                newPasswordField.setEnabled(false);
                editIcon.setVisibility(View.INVISIBLE);
                updateButton.setVisibility(View.VISIBLE);
                addImageButton.setVisibility(View.VISIBLE);
                nameField.setEnabled(false);
                emailField.setEnabled(false);
                mobileField.setEnabled(false);
                usernameField.setEnabled(false);
                dobField.setEnabled(true);
                addressField.setEnabled(true);
                facebookField.setEnabled(true);
                dobField.setSelection(dobField.length());
            }
        });

        // Toggles the password card. Both branches hide the edit icon, the update button and the
        // add-photo button and lock all profile fields. The edit icon stays invisible until the
        // cancel button or a change-password response shows it again.
        LinearLayout changePasswordLayout = findViewById(R.id.c_pwd);
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if (passwordCard.getVisibility() == View.VISIBLE) {
                    editIcon.setVisibility(View.INVISIBLE);
                    updateButton.setVisibility(View.GONE);
                    addImageButton.setVisibility(View.GONE);
                    nameField.setEnabled(false);
                    emailField.setEnabled(false);
                    mobileField.setEnabled(false);
                    usernameField.setEnabled(false);
                    dobField.setEnabled(false);
                    addressField.setEnabled(false);
                    facebookField.setEnabled(false);
                    passwordCard.setVisibility(View.GONE);
                    confirmPasswordField.setEnabled(false);
                    newPasswordField.setEnabled(false);
                } else {
                    editIcon.setVisibility(View.INVISIBLE);
                    updateButton.setVisibility(View.GONE);
                    addImageButton.setVisibility(View.GONE);
                    nameField.setEnabled(false);
                    emailField.setEnabled(false);
                    mobileField.setEnabled(false);
                    usernameField.setEnabled(false);
                    dobField.setEnabled(false);
                    addressField.setEnabled(false);
                    facebookField.setEnabled(false);
                    passwordCard.setVisibility(View.VISIBLE);
                    confirmPasswordField.setEnabled(true);
                    newPasswordField.setEnabled(true);
                    newPasswordField.requestFocus();
                    newPasswordField.setCursorVisible(true);
                }

            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared on each press so an encoding from an earlier press is not sent again.
                photoBase64 = "";
                // Connectivity is checked before the fields are read, but the offline dialog only
                // appears after the photo has been encoded.
                boolean internet = NetworkUtils.isNetworkAvailable(getBaseContext());
                // The photo is encoded only when photoMode is 1 and the ImageView currently holds
                // a BitmapDrawable; any other drawable type leaves the photo parameter empty.
                if (photoMode == 1 && userImage.getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = ((BitmapDrawable) userImage.getDrawable());
                    selectedPhoto = bitmapDrawable.getBitmap();
                    photoBase64 = encodeBitmap(selectedPhoto);
                    if (photoBase64.equals("")) {
                        photoBase64 = "";
                    }
                }
                String facebookString = facebookField.getText().toString().trim();
                String dobString = dobField.getText().toString().trim();
                String addressString = addressField.getText().toString().trim();
                // Offline: a dialog that back or an outside tap cannot dismiss; its Ok button only
                // closes it and nothing is sent.
                if (!internet) {
                    AlertDialog.Builder alertDialogBuilder = new
                            AlertDialog.Builder(Profile.this);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder
                            .setMessage(R.string.internet_unavailable)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else if (!dobString.isEmpty() && !addressString.equals("")) {
                    updateProfile(dobString, addressString, facebookString, photoBase64);
                } else {
                    CustomToast.makeCustomToast(Profile.this,
                            "All field is blank.",
                            CustomToast.defaultDuration, 3)
                            .show();
                }
            }
        });
    }

    /**
     * Swaps the change-password text for a progress bar, then POSTs type change_pass with the id
     * and new password. Both callbacks restore the text and hide the bar. The response also shows
     * the edit icon before any toast.
     */
    private void changePassword(final String customerId, final String customerPassword) {
        changePasswordText.setVisibility(View.GONE);
        changePasswordProgress.setVisibility(View.VISIBLE);

        String url = "https://backend.example/api/customer.php";
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        changePasswordText.setVisibility(View.VISIBLE);
                        changePasswordProgress.setVisibility(View.GONE);
                        JsonParser jsonParser = new JsonParser(response);
                        JSONObject changePwdJson = jsonParser.toJsonObject();
                        try {
                            editIcon.setVisibility(View.VISIBLE);
                            Toast toast;
                            // Success needs an "error" key whose string is "false" (toast style
                            // 1). Otherwise an existing "msg" is shown with style 3, and with
                            // neither key nothing is shown.
                            if (changePwdJson.has("error") &&
                                    changePwdJson.getString("error").equals("false")
                            ) {
                                toast = CustomToast.makeCustomToast(Profile.this, changePwdJson.getString("msg"), CustomToast.defaultDuration, 1);
                            } else if (changePwdJson.has("msg")) {
                                toast = CustomToast.makeCustomToast(Profile.this, changePwdJson.getString("msg"), CustomToast.defaultDuration, 3);
                            } else {
                                // Returns before toast.show, because no toast was created in this
                                // branch.
                                return;
                            }
                            toast.show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                changePasswordText.setVisibility(View.VISIBLE);
                changePasswordProgress.setVisibility(View.GONE);
                // Transport or HTTP errors use toast style 2 with the VolleyError text.
                CustomToast.makeCustomToast(Profile.this, error.toString(),
                        CustomToast.defaultDuration, 2)
                        .show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url.
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "change_pass");
                params.put("id", customerId);
                params.put("password", customerPassword);
                return params;
            }
        };

        // Each attempt waits up to 50000 ms, which is 50 seconds. retry rethrows the error it
        // receives, so Volley makes no further attempt and passes the first failure to the error
        // listener.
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
        NetworkUtils.requestQueue(this).add(stringRequest);
    }

    /**
     * Hold the parsed reply of the last update_profile request; set only in updateProfile's
     * response callback.
     */
    JsonConverter jsonConverter;
    JSONObject profileJson;

    /**
     * Acts only on an enabled, focusable field. The request is posted to the view's queue so it
     * runs after the current touch event has been handled, not inside it.
     */
    private void showKeyboard(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable() == true) {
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
     * Hiding needs the window token of the focused view, so nothing happens when no view has
     * focus. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Removes dots and commas, splits on single spaces and keeps the first character of each
     * non-empty token. Repeated spaces give empty tokens, which are skipped. Case is kept as
     * given, and callers pass upper-cased text. "A B. SMITH" becomes "A B SMITH" and then "ABS";
     * null or empty input gives "". The result has one letter per word with no limit.
     */
    public static String initials(String name) {
        if (name == null || name.isEmpty()) return "";
        name = name.replaceAll("[.,]", "");
        if (name == null || name.isEmpty()) return "";
        StringBuilder initials = new StringBuilder();
        for (String token : name.split(" ")) {
            if (token != null && token.length() > 0) {
                initials.append(token.charAt(0));
            }
        }
        return initials.toString();
    }

    /**
     * Null gives "". Otherwise the bitmap is compressed to PNG, which is lossless so the quality
     * value of 100 has no effect. The bytes are encoded with Base64.DEFAULT, which inserts line
     * breaks into the text.
     */
    public String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) return "";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Passes every activity result to ImagePicker after the base class handles it; the picker
     * decides which request codes it uses.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        imagePicker.handleCropResult(requestCode, resultCode, data);
    }

    /**
     * Permission results are forwarded so the picker can continue once access is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // for toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation finishes this screen and opens GameBoard with a slide animation; the base
        // class still receives the item.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            startActivity(new Intent(getBaseContext(), GameBoard.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    // Action click on back button
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the base method is not called, and GameBoard is
        // started in its place with the same slide animation.
        finish();
        startActivity(new Intent(getBaseContext(), GameBoard.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
