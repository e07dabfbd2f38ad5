/*
 * Lets an activity pick and crop an image and then show it in a preview view. pickImage stores the
 * target views and asks for storage permission, then camera permission. Only when both are granted
 * does it launch the crop screen. The permission results come back through
 * onRequestPermissionsResult, which calls pickImage again with the stored views. The crop screen's
 * result is passed to handleCropResult, which decodes the file, scales it and displays it.
 * requestStoragePermission and request code 30 handle write storage on their own, through a
 * rationale dialog or the app settings screen.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.obralix.otajmatka.crop.CropImage;
import com.obralix.otajmatka.crop.CropImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePicker implements ActivityCompat.OnRequestPermissionsResultCallback {

    Activity activity;
    Bitmap bitmap;
    /**
     * Set by pickImage and read again when a permission grant re-runs it, so they must outlive the
     * permission round trip. previewView receives the bitmap; imageView is only made visible.
     */
    ImageView imageView, previewView;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    private void displayCroppedImage(Uri resultUri) {

        bitmap = null;
        InputStream imageStream = null;

        try {
            imageStream = activity.getContentResolver().openInputStream(resultUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bitmap = BitmapFactory.decodeStream(imageStream);
        try {
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Scales the image so its longer side is 512 pixels and the aspect ratio is kept.
        bitmap = scaleBitmap(bitmap, 512); // Resize bitmap

        // Both views must have been supplied through pickImage; otherwise the bitmap is decoded
        // but never shown.
        if (previewView != null && imageView != null) {
            Log.e("DtattaIn", ":If:");
            // Clearing Glide first cancels any load still bound to previewView, so that load
            // cannot later overwrite the bitmap set next.
            Glide.with(activity).clear(previewView);
            previewView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else {
            Log.e("DtattaIn", ":Else:");
        }
    }

    /**
     * Fits the bitmap into a maxSize square: the longer side is set to maxSize and the other side
     * comes from the aspect ratio. For 2000x1000 the ratio is 2.0, giving 512x256. For 1000x2000
     * it is 0.5, giving 256x512, and a square gives 512x512. Smaller images are scaled up the same
     * way, so 100x50 also becomes 512x256.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float aspectRatio = (float) width / height;

        int newWidth = maxSize;
        int newHeight = maxSize;

        if (aspectRatio > 1) {
            // The int cast truncates: 1000x333 has a ratio of about 3.003, and 512 / 3.003 gives
            // 170.
            newHeight = (int) (newWidth / aspectRatio);
        } else {
            newWidth = (int) (newHeight * aspectRatio);
        }

        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * The crop screen reports back to the host activity with CropImage.REQUEST_CODE, which
     * handleCropResult picks up.
     */
    private void startCrop() {

        CropImage.ActivityBuilder cropImageBuilder = CropImage.activity(null);

        cropImageBuilder
                .setGuidelines(CropImageView.Guidelines.ON);

        cropImageBuilder.start(activity);
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder dialog =
                new AlertDialog.Builder(activity);

        dialog.setMessage(message);

        dialog.setPositiveButton("OK", listener);

        dialog.create().show();
    }

    /**
     * Storage is checked before camera, and each missing permission makes the method return early
     * after its request. The grant callback re-enters here, so a user who grants both passes
     * through this method up to three times before startCrop runs. Below API 23 no runtime check
     * is made and the crop starts at once.
     */
    public void pickImage(ImageView imageView, ImageView previewView) {

        this.imageView = imageView;
        this.previewView = previewView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 123 sends the answer to the matching case in
                // onRequestPermissionsResult; code 1000 below does the same for the camera.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);

                return;
            } else if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1000);
                return;
            }
        }
        startCrop();
    }

    /**
     * Returns true only when write storage is already granted. Otherwise it starts a request with
     * code 30 and returns false, and the outcome arrives later in onRequestPermissionsResult.
     */
    public boolean requestStoragePermission() {

        boolean isPermissionGranted = false;

        int permissionWriteStorage =
                ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {

            ActivityCompat.requestPermissions(activity,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    30);
        } else {
            isPermissionGranted = true;
        }

        return isPermissionGranted;
    }

    /**
     * Ignores every request code except CropImage.REQUEST_CODE. A cancelled crop, which is neither
     * RESULT_OK nor RESULT_ERROR, does nothing.
     */
    public void handleCropResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CropImage.REQUEST_CODE) {

            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {

                displayCroppedImage(result.getUri());

                Toast.makeText(activity, "Cropping successful", Toast.LENGTH_SHORT).show();

            } else if (resultCode == CropImage.RESULT_ERROR) {

                Toast.makeText(activity, "Cropping failed: " + result.getError(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 30:
                Map<String, Integer> perms = new HashMap<>();

                // Write storage defaults to granted, so when the result arrays do not mention it,
                // the denial branch is skipped.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        PackageManager.PERMISSION_GRANTED);

                // Empty grantResults means the request was interrupted, and then nothing happens.
                if (grantResults.length > 0) {

                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // When Android says a rationale should be shown, the dialog's OK button
                        // asks again. Otherwise the user is sent to this app's details screen in
                        // system settings to grant the permission by hand.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            showMessageDialog(
                                    "External storage permission is necessary",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                requestStoragePermission();
                                            }
                                        }
                                    });
                        } else {

                            Toast.makeText(activity, "Enable permissions",
                                    Toast.LENGTH_LONG).show();

                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            // This result comes back with code 30, which handleCropResult ignores
                            // since it only handles CropImage.REQUEST_CODE.
                            activity.startActivityForResult(intent, 30);
                        }
                    }
                }
                break;
            case 123:
                // A grant re-runs pickImage with the stored views, which moves on to the camera
                // check and, once that passes, to startCrop.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage(imageView, previewView);
                } else {
                    Toast.makeText(activity, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage(imageView, previewView);
                } else {
                    Toast.makeText(activity, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
