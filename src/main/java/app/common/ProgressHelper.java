/*
 * Constructing a ProgressHelper shows a progress dialog and stores it in a static field, so
 * dismissProgress can be called from anywhere but closes only the newest one.
 */
package app.common;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper {

    public static ProgressDialog progressDialog;

    public ProgressHelper(Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }
}
