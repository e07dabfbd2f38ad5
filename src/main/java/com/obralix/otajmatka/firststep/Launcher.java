/*
 * Splash screen that clears the cached dashboard preferences, waits a fixed delay, reads the
 * installed version code and posts it to the version endpoint. The reply chooses one of three
 * paths: an update dialog when the server version is higher, a maintenance popup, or straight on.
 * Going on means openNextScreen, which opens Login or GameBoard depending on whether the
 * "teraSession" preferences hold a uId. A mandatory update declined with "Later" and any dismissal
 * of the maintenance popup both exit the app instead of moving on.
 */
package com.obralix.otajmatka.firststep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.JsonParser;
import app.common.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.bumptech.glide.Glide;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.dontcheck.ExitActivity;
import com.obralix.otajmatka.secondstep.GameBoard;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends AppCompatActivity {

    /**
     * Splash time in milliseconds before the version check starts.
     */
    int splashDelay = 3000;

    /**
     * Each failure case here ends in openNextScreen so the splash does not stall: a network error,
     * a null or literal "null" body, "error" absent or not "false", a missing field, a non-numeric
     * version, or an unknown type.
     */
    private void checkAppVersion(int version)
    {
        String url = "https://service.example/api/version.php";

        Log.e("Ddyayaya","::"+url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Ddyayaya", "::"+ response);

                // A body that is null or the literal text null is treated as having no
                // configuration.
                if(response ==null || response.equals("null")){
                    openNextScreen();
                }else {

                    JsonParser jsonParser = new JsonParser(response);
                    JSONObject jsonResponse = jsonParser.toJsonObject();

                    try {
                        if (jsonResponse.has("error") && jsonResponse.getString("error").equals("false")) {

                            // type 1: version info, type 2: maintenance window
                            if (jsonResponse.getString("type").trim().equals("1")) {
                                // Example: installed code 12 with server version "13" shows the
                                // update dialog; "12" or "11" goes straight on; "abc" throws
                                // NumberFormatException, which is caught below.
                                int newVersion = Integer.parseInt(jsonResponse.getString("version"));
                                if (!String.valueOf(newVersion).equals("") && newVersion > version) {

                                    // Navigation now waits on the dialog's buttons.
                                    showUpdateDialog(jsonResponse.getString("content"), jsonResponse.getString("mandatory"));
                                }
                                else {
                                    openNextScreen();
                                }
                            } else if (jsonResponse.getString("type").trim().equals("2")) {
                                // This branch never calls openNextScreen; the popup's dismiss
                                // listener ends the app instead.
                                showMaintenanceDialog(jsonResponse.getString("m_start"), jsonResponse.getString("m_end"), jsonResponse.getString("m_content"));
                            } else {
                                openNextScreen();
                            }
                        }
                        else {
                            openNextScreen();
                        }

                    } catch (JSONException | NumberFormatException jsonException) {
                        jsonException.printStackTrace();
                        openNextScreen();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                openNextScreen();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("type","view");
                params.put("appid","YOUR_APP_ID");

                return params;
            }

        };

        NetworkUtils.requestQueue(this).add(stringRequest);
    }

    /**
     * Reformats a server timestamp in yyyy-MM-dd HH:mm:ss form into a month-name form with a
     * 12-hour clock, using the default locale and time zone. Text that does not parse is returned
     * unchanged, so the popup still shows something.
     */
    private String formatDate(String inputDate) {

        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");

        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date!=null ? outputFormat.format(date) : inputDate;
    }

    /**
     * A missing or empty uId leads to Login and any other value to GameBoard. This is the same
     * "teraSession" uId that Login writes after a successful login.
     */
    private void openNextScreen() {
        Intent intent;

        // fetch the session shared preference
        SharedPreferences sessionSP = getSharedPreferences("teraSession", MODE_PRIVATE);

        String uId = sessionSP.getString("uId","");

        if(uId.equals(""))
        {
            intent = new Intent(getBaseContext(), Login.class);
        }
        else
        {
            intent = new Intent(getBaseContext(), GameBoard.class);
        }
        finish();
        startActivity(intent);

        // Called after startActivity so the slide animation applies to this transition.
        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
    }

    private void fetchVersionCode()
    {
        try {
            PackageManager pkgMgr = getPackageManager();
            PackageInfo pkgInfo = pkgMgr.getPackageInfo(getPackageName(), 0);
            int version = pkgInfo.versionCode;

            checkAppVersion(version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable, so back and outside taps do nothing and one of the two buttons
     * must be pressed. "Update Now" opens this package's Play Store listing without moving on;
     * "Later" exits the app when mandatory is "1" and otherwise continues as if no update existed.
     */
    public void showUpdateDialog(String msg, final String mandatory) {

        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage(msg)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(myAppLinkToMarket);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(mandatory.equals("1")) {
                            ExitActivity.exitApplication(Launcher.this);
                        } else {
                            openNextScreen();
                        }
                    }
                })
                .setCancelable(false)
                .show();

    }

    public void showMaintenanceDialog(String m_start, String m_end, String m_content) {

        PopupWindow popupWindow = new PopupWindow(this);
        View layout = View.inflate(this,R.layout.maintenance_mode,null);
        popupWindow.setContentView(layout);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // Context.getColor(int) exists only from API 23, so older devices keep the popup's default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
        }
        popupWindow.setAnimationStyle(R.style.Animation);


        ImageView imageView = layout.findViewById(R.id.main_gif);
        Glide.with(this).load(R.drawable.maintenance).into(imageView);

        TextView m_s_date = layout.findViewById(R.id.m_s_date);
        TextView m_e_date = layout.findViewById(R.id.m_e_date);
        TextView t_content = layout.findViewById(R.id.m_content);

        m_s_date.setText(formatDate(m_start));
        m_e_date.setText(formatDate(m_end));
        t_content.setText(m_content);

        // Shows the popup after 100 ms through PopupDelayTask, which hops to the UI thread and
        // skips showing once this activity is finishing.
        new Handler().postDelayed(new PopupDelayTask(this, popupWindow, layout), 100);

        // The popup is focusable and ignores outside touches. Any dismissal exits the app, because
        // maintenance allows no further use.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                ExitActivity.exitApplication(Launcher.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the splash layout is drawn without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.view_launcher);

        getSupportActionBar().hide();

        // clear cached dashboard data
        SharedPreferences sharedPreferences = getSharedPreferences("teraDashboard", MODE_PRIVATE);
        // Runs on every launch, so dashboard data never carries over past this screen.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        // Runs on the main thread after splashDelay; fetchVersionCode reads this package's
        // versionCode and hands it to checkAppVersion.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {

                fetchVersionCode();

            }
        }, splashDelay);
    }
}
