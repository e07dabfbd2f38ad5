/*
 * Robolectric tests of the Profile screen against the fake backend's user 1, whose live record is
 * held in user and reset after each test. open writes a session whose uProfile value is the photo
 * and builds the activity. toast reads the latest toast whether it uses a custom layout or plain
 * text, and blue checks a drawable's centre pixel. The tests cover the photo flow through
 * permissions and CropImageActivity, a crop error, profile validation and the change-password
 * form.
 */
package com.obralix.otajmatka.secondstep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obralix.otajmatka.R;
import com.obralix.otajmatka.TestApplication;
import com.obralix.otajmatka.Waits;
import com.obralix.otajmatka.crop.CropImage;
import com.obralix.otajmatka.crop.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import textdrawable.TextDrawable;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ProfileTest {

    JSONObject user = TestApplication.backend.user("1");

    @After
    public void restore() throws Exception {
        Glide.tearDown();
        // Puts back every field the tests may change, including the password that the
        // change-password tests rewrite.
        user.put("password", "demo123").put("photo", "").put("dob", JSONObject.NULL).put("address", JSONObject.NULL).put("facebook", JSONObject.NULL);
    }

    Profile open(String photo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("teraSession", 0).edit().putString("uId", "1")
                .putString("uFullName", "Demo User").putString("uUserName", "demo").putString("uProfile", photo).commit();
        return Robolectric.buildActivity(Profile.class).setup().get();
    }

    static String toast() {
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.text)).getText().toString();
    }

    /**
     * Returns false for any drawable that is not a BitmapDrawable, such as the TextDrawable shown
     * when there is no photo.
     */
    static boolean blue(Drawable d) {
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == Color.BLUE;
    }

    @Test
    public void profileUpdatesWithACroppedPhotoThatTheServerThenShows() throws Exception {
        Profile p = open("");
        assertEquals("Demo User", p.nameField.getText().toString());
        assertTrue(p.userImage.getDrawable() instanceof TextDrawable);
        // Edit mode enables date of birth, address and Facebook but keeps the name fixed.
        p.editIcon.performClick();
        assertTrue(p.dobField.isEnabled() && p.addressField.isEnabled() && p.facebookField.isEnabled() && !p.nameField.isEnabled());
        // The add-photo tap asks for storage first with code 123. Granting it makes the screen ask
        // for the camera with code 1000, and granting that starts the crop.
        p.addImageButton.performClick();
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        int[] codes = {123, 1000};
        for (int i = 0; i < 2; i++) {
            ShadowActivity.PermissionsRequest r = shadowOf(p).getLastRequestedPermission();
            assertEquals(codes[i], r.requestCode);
            assertArrayEquals(new String[]{asked[i]}, r.requestedPermissions);
            shadowOf(p.getApplication()).grantPermissions(asked[i]);
            p.onRequestPermissionsResult(codes[i], r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        // 203 is the request code that the crop result comes back under.
        assertEquals(203, crop.requestCode);
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Intent pick = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
        File png = new File(p.getCacheDir(), "pick.png");
        // A 40 by 20 solid blue PNG written to the cache dir is returned as the picked file, so
        // any crop of it is blue at the centre.
        Bitmap picked = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result goes to the crop activity first. The crop activity's own result is then
        // handed back to Profile under the crop intent.
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(p).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertEquals("Cropping successful", ShadowToast.getTextOfLatestToast());
        assertTrue(blue(p.userImage.getDrawable()));
        // The shown photo is expected to be 512 pixels high, not the picked 20.
        assertEquals(512, p.userImage.getDrawable().getIntrinsicHeight());
        assertEquals(View.VISIBLE, p.cancelImageButton.getVisibility());

        p.dobField.setText("1990-01-01");
        p.addressField.setText("Pune");
        p.updateButton.performClick();
        Waits.until(() -> "Profile updated successfully".equals(toast()));
        // After the update the backend holds the new date, the address and a photo value of 1.
        // Reopening with uProfile 1 must then load the blue image from the server.
        assertEquals("1990-01-01 Pune 1", user.getString("dob") + " " + user.getString("address") + " " + user.getString("photo"));
        Profile shown = open("1");
        Waits.until(() -> blue(shown.userImage.getDrawable()));
    }

    @Test
    public void aCropErrorShowsItsMessageAndUpdateThenSendsNoPhoto() throws Exception {
        Profile p = open("");
        p.editIcon.performClick();
        p.addImageButton.performClick();
        // Starts a crop of a file that does not exist. The crop activity then ends at once with
        // result code 204 and a FileNotFoundException message.
        CropImage.activity(Uri.fromFile(new File(p.getCacheDir(), "missing.png"))).start(p);
        ShadowActivity.IntentForResult crop = shadowOf(p).getNextStartedActivityForResult();
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        assertEquals(204, shadowOf(c).getResultCode());
        shadowOf(p).receiveResult(crop.intent, 204, shadowOf(c).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: java.io.FileNotFoundException"));
        assertTrue(p.userImage.getDrawable() instanceof TextDrawable);
        p.dobField.setText("1990-01-01");
        p.addressField.setText("Pune");
        p.updateButton.performClick();
        Waits.until(() -> "Profile updated successfully".equals(toast()));
        // After the failed crop, the photo field is sent empty.
        assertEquals("1990-01-01 Pune ", user.getString("dob") + " " + user.getString("address") + " " + user.getString("photo"));
    }

    @Test
    public void updateRefusesAnEmptyDobOrAddress() {
        Profile p = open("");
        p.editIcon.performClick();
        // An empty date and a whitespace-only address are both refused, and neither may open a
        // dialog.
        for (String[] c : new String[][]{{"", "Pune"}, {"1990-01-01", "  "}}) {
            p.dobField.setText(c[0]);
            p.addressField.setText(c[1]);
            p.updateButton.performClick();
            assertEquals("All field is blank.", toast());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failingPasswordChangeShowsTheErrorAndStopsTheSpinner() throws Exception {
        Profile p = open("");
        p.findViewById(R.id.c_pwd).performClick();
        p.newPasswordField.setText("abc123");
        p.confirmPasswordField.setText("abc123");
        // A 401 from the customer endpoint makes Volley report an AuthFailureError, whose class
        // name becomes the toast text.
        TestApplication.backend.failing.put("/api/customer.php", 401);
        try {
            p.changePasswordText.performClick();
            Waits.until(() -> p.changePasswordProgress.getVisibility() == View.GONE);
            assertEquals("com.android.volley.AuthFailureError", toast());
        } finally {
            TestApplication.backend.failing.remove("/api/customer.php");
        }
        // The stored password must stay at its reset value.
        assertEquals("demo123", user.getString("password"));
    }

    @Test
    public void changePasswordRefusesBlankOrMismatchedThenPosts() throws Exception {
        Profile p = open("");
        p.findViewById(R.id.c_pwd).performClick();
        assertTrue(p.newPasswordField.isEnabled() && p.confirmPasswordField.isEnabled() && !p.dobField.isEnabled());
        // Each case is the new password, the confirmation and the expected toast. Only the
        // matching pair reaches the server.
        String[][] cases = {{"", "abc123", "Please enter a new password."}, {"abc123", "", "Please confirm the new password."},
                {"abc123", "abc124", "The passwords do not match."}, {"abc123", "abc123", "Password changed successfully"}};
        for (String[] c : cases) {
            p.newPasswordField.setText(c[0]);
            p.confirmPasswordField.setText(c[1]);
            p.changePasswordText.performClick();
            // The spinner shows right after the tap only when the two fields match and the request
            // is sent.
            assertEquals(c[0].equals(c[1]) ? View.VISIBLE : View.GONE, p.changePasswordProgress.getVisibility());
            Waits.until(() -> c[2].equals(toast()));
        }
        assertEquals("abc123", user.getString("password"));
    }
}
