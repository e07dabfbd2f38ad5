package com.obralix.otajmatka;

import com.google.firebase.FirebaseApp;
import com.obralix.otajmatka.dontcheck.BApplication;

import backend.Backend;

import javax.net.ssl.HttpsURLConnection;

/**
 * The host's part that Robolectric leaves out: starts the backend stand-in once, points the JVM's
 * proxies at it so that no request leaves this machine, trusts its certificate for HTTPS, and plays
 * FirebaseInitProvider.
 */
public class TestApplication extends BApplication {

    public static Backend backend;

    @Override
    public void onCreate() {
        try {
            if (backend == null) {
                backend = Backend.start(0);
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSockets());
        } catch (java.io.IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        String port = String.valueOf(backend.port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
