/*
 * Takes the source Uri from the launch intent, or asks a content picker for one when none is
 * given, then crops it, shows the square and writes the file in a single pass before finishing.
 * The caller gets RESULT_OK with the file Uri under CropImage.EXTRA_URI, CropImage.RESULT_ERROR
 * with the IOException under CropImage.EXTRA_ERROR, or RESULT_CANCELED with no data when the pick
 * is abandoned.
 */
package com.obralix.otajmatka.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obralix.otajmatka.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the given image, or one the user picks when none is given, to its centred square and
 * returns it as a PNG file in the cache folder.
 */
public class CropImageActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 200;

    CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_crop_image);

        cropImageView = findViewById(R.id.iv_crop);
        cropImageView.setGuidelines((CropImageView.Guidelines) getIntent().getSerializableExtra(CropImage.EXTRA_GUIDELINES));

        // After recreation the picker was already launched, so it is not launched twice; its
        // answer still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source == null) {
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, PICK_IMAGE);
        } else {
            cropImage(source);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                cropImage(data.getData());
            } else {
                // Ends with no data, which CropImage.getActivityResult turns into null.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void cropImage(Uri source) {
        Intent result = new Intent();
        try {
            InputStream in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                throw new IOException("Cannot decode image " + source);
            }

            // For a 400x300 image, size is 300 and the square starts at x 50, y 0.
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                    (bitmap.getHeight() - size) / 2, size, size);
            cropImageView.setImageBitmap(square);

            // Every crop writes the same file name, so a later crop replaces the earlier file.
            File file = new File(getCacheDir(), "cropped.png");
            FileOutputStream out = new FileOutputStream(file);
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            result.putExtra(CropImage.EXTRA_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.RESULT_ERROR, result);
        }
        // Reached on success and on error alike, after the matching result is set.
        finish();
    }
}
