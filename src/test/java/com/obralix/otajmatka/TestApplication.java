package com.obralix.otajmatka;

import com.google.firebase.FirebaseApp;
import com.obralix.otajmatka.dontcheck.BApplication;

import backend.Backend;

/**
 * The host's part that Robolectric leaves out: starts the backend stand-in once, points the JVM's
 * proxies at it so that no request leaves this machine, and plays FirebaseInitProvider.
 */
public class TestApplication extends BApplication {

    public static Backend backend;

    @Override
    public void onCreate() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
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
