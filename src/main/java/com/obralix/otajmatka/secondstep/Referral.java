/*
 * Shows the user's referral code from the "teraSession" preferences and shares it through the
 * system chooser as plain text with the app's store link. The share text is read back from the
 * code's TextView. Up and back both open GameBoard with a slide animation without finishing this
 * activity.
 */
package com.obralix.otajmatka.secondstep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obralix.otajmatka.R;

public class Referral extends AppCompatActivity {


    String referralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_referral);
        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", Context.MODE_PRIVATE);
        sharedPreferences.getString("uId", "");
        // An absent code yields an empty string, which is then shown and shared as is.
        referralCode = sharedPreferences.getString("uRCode", "");
        TextView referral = findViewById(R.id.tv_selfcode);
        referral.setText(referralCode);

        final TextView shareButton = findViewById(R.id.tv_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared code is taken from the TextView, trimmed, not from the referralCode
                // field.
                String referralText = referral.getText().toString().trim();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sub = getString(R.string.app_name);
                // The store link is built from this app's package name, so it follows whatever
                // package the build uses.
                String link = "https://play.google.com/store/apps/details?id="+getPackageName();
                intent.putExtra(Intent.EXTRA_SUBJECT, sub);
                intent.putExtra(Intent.EXTRA_TEXT, "\nHey install the Star Games application and register with my,\n Referral Code : "+referralText+"\n "+link);
                startActivity(Intent.createChooser(intent, "Refer using"));

            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Unlike the profile screen, this does not call finish(), so this activity stays below
        // GameBoard unless the new activity clears it.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), GameBoard.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    // Action click on back button
    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes the activities above GameBoard, this one included, when GameBoard is
        // already in the task.
        startActivity(new Intent(getBaseContext(), GameBoard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
