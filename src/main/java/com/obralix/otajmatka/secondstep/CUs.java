/*
 * Shows contact details read from the orgDetails preferences under the keys email, phone and
 * whatsapp, with empty text for any missing key. The action bar's up button and the back key both
 * start GameBoard with a slide-in-from-left transition.
 */
package com.obralix.otajmatka.secondstep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obralix.otajmatka.R;

/**
 * Contact us: the organisation's email, phone and WhatsApp as GameBoard saved them in orgDetails.
 */
public class CUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_contact_us);
        // Requires a theme with an action bar, because getSupportActionBar returns null otherwise.
        getSupportActionBar().setTitle("Contact Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences orgDetails = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);

        TextView emailText = findViewById(R.id.tv_email);
        TextView phoneText = findViewById(R.id.tv_phone);
        TextView whatsappText = findViewById(R.id.tv_whatsapp);

        emailText.setText(orgDetails.getString("email", ""));
        phoneText.setText(orgDetails.getString("phone", ""));
        whatsappText.setText(orgDetails.getString("whatsapp", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), GameBoard.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        // Returns the default handling's answer, even after starting GameBoard for home.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings back a GameBoard already in the task by finishing the
        // activities above it, this one included. Because super is not called, back never simply
        // finishes this screen.
        startActivity(new Intent(getBaseContext(), GameBoard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
