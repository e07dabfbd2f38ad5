/*
 * Builds toasts whose view is an inflated custom layout holding an icon and a message, styled by a
 * numeric type. makeCustomToast inflates the layout, picks the icon and background, and sets the
 * text, duration and view. It also keeps that view in the toast, so the setText overrides can
 * change the message later. A toast made only through the constructor has no such view, so calling
 * setText on it throws.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obralix.otajmatka.R;

public class CustomToast extends Toast {

    /**
     * Shared default that callers pass as the duration to makeCustomToast. It starts as
     * Toast.LENGTH_LONG, and since the field is public and not final, any caller can reassign it
     * for all later toasts.
     */
    public static int defaultDuration = Toast.LENGTH_LONG;

    /**
     * Set only by makeCustomToast; while it is null, both setText overrides throw.
     */
    private View toastView;
    /**
     * Kept so that setText(int) can resolve a string resource.
     */
    private Context context;

    public CustomToast(Context context) {
        super(context);
        this.context = context;
    }

    // toastType: 1 success, 2 warning, 3 error, anything else info
    @SuppressLint("ObsoleteSdkInt")
    public static CustomToast makeCustomToast(Context context, String text, int duration, int toastType) {
        CustomToast toast = new CustomToast(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root gets no layout params from a container; the whole
        // inflated tree becomes the toast's view.
        View customView = inflater.inflate(R.layout.custom_toast_container, null);
        ImageView icon = customView.findViewById(R.id.icon);
        TextView message = customView.findViewById(R.id.text);

        if (toastType == 1) {
            icon.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_check_circle));
            // setBackground exists only from API 16 (Jelly Bean), so older versions get a flat
            // color instead of the shaped drawable; every branch below repeats the same split.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                customView.setBackgroundColor(
                        ContextCompat.getColor(context,
                                R.color.colorSuccess)
                );
            } else {
                customView.setBackground(
                        ContextCompat.getDrawable(context,
                                R.drawable.custom_toast_success_background)
                );
            }
        } else if (toastType == 3) {
            icon.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_error));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                customView.setBackgroundColor(
                        ContextCompat.getColor(context,
                                R.color.colorError)
                );
            } else {
                customView.setBackground(
                        ContextCompat.getDrawable(context,
                                R.drawable.custom_toast_error_background)
                );
            }
        } else if (toastType == 2) {
            icon.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_warning));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                customView.setBackgroundColor(
                        ContextCompat.getColor(context,
                                R.color.colorWarning)
                );
            } else {
                customView.setBackground(
                        ContextCompat.getDrawable(context,
                                R.drawable.custom_toast_warn_background)
                );
            }
        } else {
            // Any type other than 1, 2 or 3 lands here, such as the 0 the game list passes for
            // holidays.
            icon.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.ic_info));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                customView.setBackgroundColor(
                        ContextCompat.getColor(context,
                                R.color.colorInfo)
                );
            } else {
                customView.setBackground(
                        ContextCompat.getDrawable(context,
                                R.drawable.custom_toast_info_background)
                );
            }
        }

        message.setText(text);
        toast.setDuration(duration);
        toast.setView(customView);

        // Stored after setView, so a later setText call finds R.id.text inside this same view.
        toast.toastView = customView;

        return toast;
    }

    @Override
    public void setText(int resId) {
        // Resolves the resource and hands the string to setText(CharSequence), so both overloads
        // share its checks.
        setText(context.getString(resId));
    }

    @Override
    public void setText(CharSequence s) {
        // A CustomToast made with new CustomToast(context) never had a view stored here, so it
        // fails this check.
        if (toastView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = toastView.findViewById(R.id.text);
        // Also fails when the stored view has no R.id.text child.
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }
}
