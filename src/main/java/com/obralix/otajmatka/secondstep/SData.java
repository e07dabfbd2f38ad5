/*
 * Shows one of three fixed server pages (about, privacy policy or terms) in a WebView. The page is
 * picked by the "type" extra of the launching intent, and the "title" extra becomes the action bar
 * title. onCreate maps the type to a URL and passes it to loadPage, which configures the WebView
 * and loads it. The up button and the back key both step back through the WebView's page history
 * first, and leave for GameBoard only once no earlier page remains.
 */
package com.obralix.otajmatka.secondstep;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.obralix.otajmatka.R;

public class SData extends AppCompatActivity {

    /**
     * Assigned in onCreate before any load; both navigation handlers read its history, so it must
     * be set before they run.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_support_data);
        Bundle b=getIntent().getExtras();
        String title="";
        String type="";
        // Without extras both strings stay empty, so the type match below falls through to the
        // early return.
        if(b!=null) {
            title = getIntent().getStringExtra("title");
            type = getIntent().getStringExtra("type");
        }
        getSupportActionBar().setTitle(title);

        webView = findViewById(R.id.webview);

        String url = null;
        // Matching ignores case, so "About" or "PP" also select a page.
        if (type.equalsIgnoreCase("about")) {
            url = "https://backend.example/about_us.php";
        }else if (type.equalsIgnoreCase("pp")) {
            url = "https://backend.example/privacy_policy.php";
        } else if (type.equalsIgnoreCase("tc")) {
            url = "https://backend.example/terms_conditions.php";
        } else {
            // An unrecognised type returns before loadPage, so the WebView is left unconfigured
            // and empty.
            return;
        }

        loadPage(url);
    }

    private void loadPage(String url){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode zooms the page out to fit the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String error, String url) {
                // errors are ignored
            }

            // Passes the newer callback's request and error to the older four-argument form, so
            // one handler covers both API levels; that handler is empty, so load failures get no
            // reaction here.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }


        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up steps back one page when it can; otherwise it starts GameBoard, here without the
            // clear-top flag that the back key adds.
            if(webView.canGoBack()){
                webView.goBack();
            } else {
                Intent intent = new Intent(getBaseContext(), GameBoard.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack();
        } else {
            Intent intent = new Intent(getBaseContext(), GameBoard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
    }
}
