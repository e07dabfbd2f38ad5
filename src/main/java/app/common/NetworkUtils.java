package app.common;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {

    /**
     * True only when there is an active network that is both available and connected. With no
     * active network it returns false.
     */
    public static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
