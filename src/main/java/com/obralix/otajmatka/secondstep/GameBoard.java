/*
 * Runs the main screen after login: a navigation drawer and toolbar menu, a pull-to-refresh list
 * of games with their result strings, a wallet badge, a notice banner and support phone and
 * WhatsApp links. Each load path (first creation, pull to refresh, the alert's retry tap, restart
 * and resume) checks connectivity first. The creation, refresh and retry paths also hide the list
 * during the midnight hour; otherwise they queue Volley requests whose callbacks fill the fields,
 * the list adapter and the views. User identity lives in the "teraSession" preferences, which
 * loadUserDetails rewrites and refreshHeader reads, while organisation settings are cached in
 * "orgDetails". Server answers that mark the account as removed, suspended or in error clear the
 * session and return to PreLogin, and loadDeviceInfo reports the app version, device name, Wi-Fi
 * MAC and push token through updateProfile.
 */
package com.obralix.otajmatka.secondstep;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.CustomToast;
import app.common.NetworkUtils;
import app.game.list.GameItem;
import app.game.list.GameListAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import app.common.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obralix.otajmatka.R;
import com.obralix.otajmatka.firststep.PreLogin;
import com.obralix.otajmatka.thirdstep.activity.GameHistory;
import com.obralix.otajmatka.thirdstep.activity.GameRate;
import com.obralix.otajmatka.thirdstep.activity.MWallet;
import textdrawable.TextDrawable;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBoard extends AppCompatActivity
{
    /**
     * Last connectivity result from NetworkUtils. Every lifecycle callback and every load path
     * sets it again, and each load path branches on it right after setting it.
     */
    boolean isOnline;
    /**
     * Static, so every instance shares it; the drawer listener's default branch resets it to 0,
     * and nothing in this class reads it.
     */
    public static int navState = 0;

    SwipeRefreshLayout swipeRefresh;
    /**
     * walletBadge is only looked up in onCreateOptionsMenu, so it stays null until the toolbar
     * menu is inflated; updateWalletBadge checks for that.
     */
    TextView internetNotView, contactNumView, whatsappView, noticeView, historyView, alertView, walletBadge;
    /**
     * Set only when a games response arrives; the adapter installed in onCreate is a separate one
     * wrapping an empty list.
     */
    GameListAdapter gameAdapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView gameList;

    LinearLayout alertLayout;

    /**
     * True for two seconds after the first back press; a second press inside that window leaves
     * the app.
     */
    boolean backPressedOnce = false;

    /**
     * Filled from the "teraSession" preferences; availAmount holds the raw wallet text from the
     * server before it is parsed into walletAmount.
     */
    String userId, fullName, userName, mobile, profilePhoto, availAmount="";
    /**
     * Whole-unit wallet balance shown on the badge; 0 hides the badge.
     */
    int walletAmount = 0;
    /**
     * Organisation settings filled by loadOrganisation; both WhatsApp click handlers do nothing
     * while orgWhatsapp is empty or the text "null".
     */
    String orgEmail="", orgPhone="", orgWhatsapp="", orgUpi="", pointPrice="", minBidPoint="", minWithdrawal="", minDeposit="";

    /**
     * Replaced by a new list on every games load rather than cleared, so an adapter built over an
     * older list keeps that list.
     */
    List<GameItem> games = new ArrayList<>();

    //Navigation Drawer
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navView;
    TextView navUserName, navUserEmail;
    CircleImageView navUserPhoto;
    /**
     * The header shows either navUserPhoto (a downloaded picture) or navInitialsImage (generated
     * initials); refreshHeader makes exactly one of them visible.
     */
    ImageView navInitialsImage;

    /**
     * Device details collected by loadDeviceInfo and sent through updateProfile; loadDeviceInfo
     * resets them to empty before reading them.
     */
    String appVersionName = "", appVersionCode = "", deviceName = "", macAddress = "", pushToken = "";

    /**
     * Reloads the session fields from "teraSession" and redraws the drawer header. It reads the
     * preferences again on every call so that it picks up what loadUserDetails has just saved. It
     * must run after onCreate has found the header views, which every caller does.
     */
    @SuppressLint("CheckResult")
    private void refreshHeader()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = sharedPreferences.getString("uId","");
        fullName = sharedPreferences.getString("uFullName","");
        userName = sharedPreferences.getString("uUserName","");
        mobile = sharedPreferences.getString("uMobile","");
        sharedPreferences.getString("uEmail","");
        sharedPreferences.getString("uRCode","");
        profilePhoto = sharedPreferences.getString("uProfile","");

        // The photo flag must equal "1", ignoring case; any other value, including an empty one,
        // falls through to the initials.
        if(profilePhoto!=null && !profilePhoto.isEmpty() && profilePhoto.equalsIgnoreCase("1"))
        {
            navInitialsImage.setVisibility(View.GONE);
            navUserPhoto.setVisibility(View.VISIBLE);

            String profileLink = "https://server.example/back_end/upload/customer/"+userId+".png";
            // A placeholder shows while the picture loads, and high priority moves this request
            // ahead of other Glide loads.
            BaseRequestOptions<RequestOptions> options = new RequestOptions()
                    .placeholder(R.drawable.launcher)
                    .priority(Priority.HIGH);

            // The image is kept in Glide's disk cache but not its memory cache, so each call reads
            // it again from disk or the network.
            RequestBuilder<Drawable> builder = Glide
                    .with(GameBoard.this)
                    .load(profileLink)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .apply(options);

            builder.thumbnail(0.1f);
            builder.into(navUserPhoto);
        }
        else
        {
            navInitialsImage.setVisibility(View.VISIBLE);
            navUserPhoto.setVisibility(View.GONE);

            // A name such as "first middle. last" is upper-cased and gives the initials "FML"; an
            // empty name gives an empty string, and the round drawable is drawn with no text.
            String name = fullName.isEmpty() ? "" : fullName.trim();
            String initials = name.isEmpty() ? "" : getInitials(name.toUpperCase());

            // A 60 by 60 drawable with 16-unit text, filled with the fixed colour passed to
            // buildRound.
            TextDrawable.Builder builder = TextDrawable.builder().beginConfig();
            builder.width(60);
            builder.height(60);
            builder.fontSize(16);

            TextDrawable drawable = builder.endConfig().buildRound(initials, 0xFFFFA726);
            navInitialsImage.setImageDrawable(drawable);
        }

        // The second header line shows the mobile number.
        navUserName.setText(fullName);
        navUserEmail.setText(mobile);


    }


    /**
     * Upper-cases only the first character, so "samsung" becomes "Samsung". A string that already
     * starts with a capital is returned unchanged, and null or empty input gives "".
     */
    private String capitalize(final String line)
    {
        if(line==null || line.length()==0) { return ""; }
        char first = line.charAt(0);
        if (Character.isUpperCase(first)) {
            return line;
        } else {
            return Character.toUpperCase(first) + line.substring(1);
        }
    }
    /**
     * Asks the contacts provider's phone lookup whether any contact matches the number and returns
     * true as soon as the cursor has a first row. The encoded number goes into the lookup URI, so
     * the provider does its own number matching. The cursor is closed in finally, whichever way
     * the method leaves. Reading needs READ_CONTACTS, which saveWhatsappContact checks before
     * calling.
     */
    private boolean contactExists(Context context, String number) {
        /// number is the phone number
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        try {
            if (cur.moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }

        return false;
    }
    /**
     * Inserts one contact as a single batch of operations. The first operation creates a raw
     * contact with no account type or name, and the name and phone rows point back to it. Any
     * exception from applyBatch is printed and swallowed, so the caller gets no signal of failure.
     */
    private void addContact(String mobNumber, String name)
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList < ContentProviderOperation > ();

        // This must stay the first operation, because both data rows take their raw contact id by
        // back reference to index 0.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        //------------------------------------------------------ Names
        if (name != null) {
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());

        }

        //------------------------------------------------------ Mobile Number
        if (mobNumber != null) {
            // Stored as a mobile-type number; a null number skips this row and leaves a contact
            // with only a name.
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        try
        {
            // Save contact to phone
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Sets the title of the drawer's version item to "Version : <versionName>.<versionCode>" from
     * this app's own package info. It needs navView to be found already, so onCreate calls it
     * after setupNavigation.
     */
    private void showVersion()
    {
        Menu nav_Menu = navView.getMenu();

        PackageManager pm = this.getApplicationContext().getPackageManager();
        PackageInfo pInfo = null;
        try
        {
            pInfo = pm.getPackageInfo(getPackageName(),0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        MenuItem ver_summary = nav_Menu.findItem(R.id.nav_c_version);

        SpannableString s = new SpannableString("Version : "+pInfo.versionName + "." + pInfo.versionCode);
        // The span runs from index 0 to the full length, so the whole title is centred in its menu
        // row.
        s.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, s.length(), 0);

        ver_summary.setTitle(s);
    }





    /**
     * Wires drawer item taps to screens and attaches the hamburger toggle. Every handled item
     * closes the drawer before acting and returns true. Screen launches use the same right-to-left
     * slide. The about, terms and privacy items reuse SData and tell it which page to show through
     * the "title" and "type" extras.
     */
    private void setupNavigation()
    {

        navView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem)
            {
                // close drawer when item is tapped
                switch (menuItem.getItemId())
                {
                    case R.id.nav_about:
                    {
                        drawerLayout.closeDrawers();
                        Intent act = new Intent(GameBoard.this, SData.class);
                        act.putExtra("title","About Us");
                        act.putExtra("type","about");
                        startActivity(act);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_tc:
                    {
                        drawerLayout.closeDrawers();
                        Intent act = new Intent(GameBoard.this, SData.class);
                        act.putExtra("title","Terms & Condition");
                        act.putExtra("type","tc");
                        startActivity(act);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_privacy:
                    {
                        drawerLayout.closeDrawers();
                        Intent act = new Intent(GameBoard.this, SData.class);
                        act.putExtra("title","Privacy Policy");
                        act.putExtra("type","pp");
                        startActivity(act);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_profile:
                    {
                        drawerLayout.closeDrawers();
                        Intent profileActivity = new Intent(GameBoard.this, Profile.class);
                        startActivity(profileActivity);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    // The nav_wallet, nav_wmoney and nav_amoney items all open MWallet with no
                    // extras, so that screen receives the same intent from each of them.
                    case R.id.nav_wallet:
                    {
                        drawerLayout.closeDrawers();
                        Intent wallet = new Intent(GameBoard.this, MWallet.class);
                        startActivity(wallet);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_wmoney:
                    {
                        drawerLayout.closeDrawers();
                        Intent wallet = new Intent(GameBoard.this, MWallet.class);
                        startActivity(wallet);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_amoney:
                    {
                        drawerLayout.closeDrawers();
                        Intent wallet = new Intent(GameBoard.this, MWallet.class);
                        startActivity(wallet);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    // Passing type "today" is the only difference from nav_ghistory, which opens
                    // GameHistory without the extra.
                    case R.id.nav_thistory:
                    {
                        drawerLayout.closeDrawers();
                        Intent gameHistory = new Intent(GameBoard.this, GameHistory.class);
                        gameHistory.putExtra("type","today");
                        startActivity(gameHistory);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_ghistory:
                    {
                        drawerLayout.closeDrawers();
                        Intent gameHistory = new Intent(GameBoard.this, GameHistory.class);
                        startActivity(gameHistory);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_grate:
                    {
                        drawerLayout.closeDrawers();
                        Intent gameRate = new Intent(GameBoard.this, GameRate.class);
                        startActivity(gameRate);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_contact:
                    {
                        drawerLayout.closeDrawers();
                        Intent contactUs = new Intent(GameBoard.this, CUs.class);
                        startActivity(contactUs);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_referral:
                    {
                        drawerLayout.closeDrawers();
                        Intent referralUs = new Intent(GameBoard.this, Referral.class);
                        startActivity(referralUs);
                        overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        return true;
                    }
                    case R.id.nav_home:
                    {
                        drawerLayout.closeDrawers();
                        return true;
                    }
                    // Both items open this app's store page through the market: scheme, built from
                    // the package name.
                    case R.id.nav_update:
                    case R.id.nav_rate:
                    {
                        drawerLayout.closeDrawers();

                        Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(update);
                        return true;
                    }
                    case R.id.nav_share:
                    {
                        drawerLayout.closeDrawers();
                        // A plain-text share with the app name as subject and a store link built
                        // from the package name, offered through a chooser.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "Let me recommend you this application :\n" +
                                "https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivity(Intent.createChooser(shareIntent, "Sharing via"));
                        return true;
                    }
                    case R.id.nav_logout:
                    {
                        drawerLayout.closeDrawers();

                        // The dialog cannot be cancelled, so only Yes or No closes it. Yes clears
                        // every key in "teraSession", finishes this screen and opens PreLogin; the
                        // toolbar logout and the server-driven logouts below repeat the same
                        // steps.
                        AlertDialog.Builder builder = new AlertDialog.Builder(GameBoard.this);
                        builder.setCancelable(false);
                        builder.setMessage("Are you sure you want to logout?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                SharedPreferences.Editor loginEditor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so PreLogin already sees an empty
                                // session.
                                loginEditor.clear();
                                loginEditor.apply();
                                finish();
                                Intent gotoMainActivity = new Intent(getBaseContext(), PreLogin.class);
                                startActivity(gotoMainActivity);
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });


                        //Creating dialog box
                        AlertDialog alert = builder.create();

                        alert.show();
                        return true;
                    }
                    default:
                        // Unhandled items reset the static navState and still report the tap as
                        // handled.
                        navState = 0;
                        return true;
                }
            }
        });

        // The toggle links the toolbar's navigation button to the drawer; its two overrides only
        // call through to the superclass.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.pro_openDrawer, R.string.pro_closeDrawer) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }
        };
        // A null tint list keeps each menu icon's own colours instead of the default tint.
        navView.setItemIconTintList(null);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // Calling syncState after adding the listener makes the toolbar icon match the drawer's
        // current open or closed state.
        actionBarDrawerToggle.syncState();
    }


    /**
     * Shows the compact wallet amount on the toolbar badge, or hides the badge for a zero balance.
     * It is called both when the menu is inflated and when a wallet response arrives, so whichever
     * happens second sets the badge. Before the menu exists, walletBadge is null and nothing
     * happens. Visibility is only set when it would change.
     */
    private void updateWalletBadge()
    {
        if(walletBadge!=null)
        {
            if(walletAmount==0)
            {
                if (walletBadge.getVisibility() != View.GONE) {
                    walletBadge.setVisibility(View.GONE);
                }
            }
            else
            {
                // For example, 12345 becomes "12.3k" and 850 stays "850".
                String wAmount = formatCompact(walletAmount);
                walletBadge.setText(wAmount);
                if (walletBadge.getVisibility() != View.VISIBLE) {
                    walletBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Returns the first character of each space-separated word after removing dots and commas: "A.
     * B, CD" becomes "A B CD" and then "ABC". Case is kept, so callers upper-case the name first.
     * Runs of spaces give empty tokens, which are skipped, and null or empty input gives "".
     */
    public static String getInitials(final String pName)
    {
        Log.e("Dtatat", "::"+pName+"...");

        if(pName==null || pName.isEmpty())
        { return ""; }
        // The second empty check catches input made only of dots and commas, such as ".,", which
        // becomes empty here.
        String cleanName = pName.replaceAll("[.,]","");
        if(cleanName==null || cleanName.isEmpty())
        { return ""; }
        StringBuilder sb = new StringBuilder();
        final String[] tokens = cleanName.split(" ");

        for(String token : tokens)
        {
            if(token!=null && token.length()>0)
            {
                sb.append(token.charAt(0));
            }
        }
        return sb.toString();
    }

    /**
     * The first press only arms backPressedOnce and shows a toast. A second press within 2000 ms
     * calls finishAffinity, which closes this activity and the ones below it in the task. The
     * delayed Runnable disarms the flag, so a slower second press starts the cycle again.
     */
    @Override
    public void onBackPressed()
    {
        if (backPressedOnce)
        {
            finishAffinity();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Press Back Again to Exit from "+getString(R.string.app_name), Toast.LENGTH_SHORT).show();
        // A Handler created with no arguments binds to the current thread's looper, the main
        // thread here, so the reset runs on the UI thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                backPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * Formats a count for the small badge. Values of 1000 and above are divided by the matching
     * power of 1000 and get one decimal and a suffix; smaller values get grouping separators. For
     * 1500, log10 gives 3.17, so value is 3 and base is 1, and the result is 1500/1000 = "1.5k";
     * 2,500,000 gives value 6, base 2 and "2.5M". The first suffix slot is never used, because
     * value must be at least 3.
     */
    public static String formatCompact(Number numericValue)
    {
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        long number = numericValue.longValue();
        // For 0 the logarithm is negative infinity and for negative input it is NaN. The int cast
        // turns these into a very negative number and 0, both below 3, so they fall through to the
        // plain format, and zero prints as "0".
        int value = (int)Math.floor(Math.log10(number));
        int base = value/3;
        // Even the largest long, about 9.2 x 10^18, gives value 18 and base 6, which is a valid
        // suffix index, so the length check always holds for positive input.
        if (value >= 3 && base < suffix.length)
        {
            // "#0.0" rounds to one decimal, so 12345 shows as "12.3k".
            return new DecimalFormat("#0.0").format(number/Math.pow(10, base*3)) + suffix[base];
        }
        else
        {
            return new DecimalFormat("#,##0").format(number);
        }
    }


    /**
     * Reads the stored session, finds all views, and wires the drawer, the WhatsApp links, the
     * list, pull to refresh, the history link and the retry alert. If the device is online, it
     * then starts the first load. The order matters: setupNavigation, showVersion and the header
     * lookups must come after navView is found, and the header views must exist before any load
     * calls refreshHeader.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_board);

        // The session fields are read here so that userId is ready for the first requests;
        // refreshHeader reads them again later.
        SharedPreferences sharedPreferences = getSharedPreferences("teraSession", MODE_PRIVATE);
        userId = sharedPreferences.getString("uId","");
        fullName = sharedPreferences.getString("uFullName","");
        userName = sharedPreferences.getString("uUserName","");
        mobile = sharedPreferences.getString("uMobile","");
        sharedPreferences.getString("uEmail","");
        sharedPreferences.getString("uRCode","");
        profilePhoto = sharedPreferences.getString("uProfile","");


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar title TextView may only exist after layout, so the font is applied from a
        // global layout listener. The listener removes itself once the first child is a TextView;
        // until then it runs on every layout pass.
        final ViewTreeObserver observer= toolbar.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // apply the app font to the toolbar title once it is laid out
                final View child = toolbar.getChildAt(0);

                if (child != toolbar && child instanceof TextView) {
                    final TextView textView = (TextView) child;

                    textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/app_font.ttf"));

                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        //-----
        drawerLayout = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.nav_view);

        setupNavigation();
        showVersion();
        disableNavScrollbar(navView);

        // The first header view holds the name and mobile texts and the two image views that
        // refreshHeader switches between.
        View headerLayout = navView.getHeaderView(0);
        navUserName = headerLayout.findViewById(R.id.user_name);
        navUserEmail = headerLayout.findViewById(R.id.user_emailId);
        navInitialsImage = headerLayout.findViewById(R.id.user_iv_image);
        navUserPhoto = headerLayout.findViewById(R.id.user_ci_image);

        //-----------

        swipeRefresh = findViewById(R.id.s_rlayout);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        internetNotView = findViewById(R.id.internet_not);

        TextView tv_title = findViewById(R.id.tv_title_1);
        noticeView = findViewById(R.id.tv_title_2);
        tv_title.setText(getString(R.string.tagline));
        // Setting it selected lets the tagline scroll if its layout uses marquee ellipsizing.
        tv_title.setSelected(true);

        alertLayout = findViewById(R.id.ll_alert);
        historyView = findViewById(R.id.tv_history);
        alertView = findViewById(R.id.tv_alert);
        Drawable imageRefresh = AppCompatResources.getDrawable(this, R.drawable.ic_refresh);

        // The refresh icon sits at the end of the alert text, which acts as the retry button wired
        // below.
        alertView.setCompoundDrawablesWithIntrinsicBounds(null, null, imageRefresh, null);

        contactNumView = findViewById(R.id.tv_contactnum);
        whatsappView = findViewById(R.id.tv_whatsapp);
        LinearLayout whatsappContainer = findViewById(R.id.whatsapp_support);
        // Tapping the WhatsApp row first tries to save the support number as a contact named
        // "Support AGENT". After 500 ms it opens WhatsApp with a text holding the user's full
        // name, mobile number and username. The handler on whatsappView below repeats the same
        // steps.
        whatsappContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(orgWhatsapp!=null && !orgWhatsapp.equalsIgnoreCase("null") && !orgWhatsapp.isEmpty())
                {
                    saveWhatsappContact(orgWhatsapp, "Support AGENT");
                    // The send is posted 500 ms after the contact save; if permissions were
                    // missing, saveWhatsappContact only started a permission request, and the chat
                    // still opens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                String phoneNo = orgWhatsapp;
                                // Dashes, plus signs, dots, carets, colons and commas are removed,
                                // then spaces, so "+12 345-678" becomes "12345678" for the jid.
                                String cleanPhoneNo = phoneNo.replaceAll("[-+.^:,]","");
                                cleanPhoneNo = cleanPhoneNo.replaceAll(" ", "");
                                String message = "My Details :"+"\n";
                                message = message + "Fullname : "+fullName;
                                message = message + "\n";
                                message = message + "Mobile No. : "+mobile;
                                message = message + "\n";
                                message = message + "Username : "+userName;
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                // The "jid" extra addresses the chat by the cleaned number.
                                // setPackage limits the intent to WhatsApp, so when it is not
                                // installed startActivity throws ActivityNotFoundException and a
                                // toast is shown instead.
                                sendIntent.putExtra("jid", cleanPhoneNo + "@s.whatsapp.net");//phone number without "+" prefix
                                sendIntent.putExtra(Intent.EXTRA_TEXT, ""+message);
                                sendIntent.setPackage("com.whatsapp");
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);


                            } catch(ActivityNotFoundException e)
                            {
                                CustomToast.makeCustomToast(GameBoard.this, "WhatsApp is not installed.", CustomToast.defaultDuration, 3).show();
                            }
                        }
                    }, 500);

                }
            }
        });
        // Same behaviour as the row above, for taps on the number text itself.
        whatsappView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(orgWhatsapp!=null && !orgWhatsapp.equalsIgnoreCase("null") && !orgWhatsapp.isEmpty())
                {
                    saveWhatsappContact(orgWhatsapp, "Support AGENT");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                String phoneNo = orgWhatsapp;
                                String cleanPhoneNo = phoneNo.replaceAll("[-+.^:,]","");
                                cleanPhoneNo = cleanPhoneNo.replaceAll(" ", "");
                                String message = "My Details :"+"\n";
                                message = message + "Fullname : "+fullName;
                                message = message + "\n";
                                message = message + "Mobile No. : "+mobile;
                                message = message + "\n";
                                message = message + "Username : "+userName;
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.putExtra("jid", cleanPhoneNo + "@s.whatsapp.net");//phone number without "+" prefix
                                sendIntent.putExtra(Intent.EXTRA_TEXT, ""+message);
                                sendIntent.setPackage("com.whatsapp");
                                sendIntent.setType("text/plain");
                                startActivity(sendIntent);


                            } catch(ActivityNotFoundException e)
                            {
                                CustomToast.makeCustomToast(GameBoard.this, "WhatsApp is not installed.", CustomToast.defaultDuration, 3).show();
                            }
                        }
                    }, 500);
                }
            }
        });

        // The list starts with an adapter over an empty list; loadGames later installs a new
        // adapter over the fetched items.
        games = new ArrayList<>();
        gameList = findViewById(R.id.game_list);
        layoutManager = new LinearLayoutManager(GameBoard.this, LinearLayoutManager.VERTICAL, false);
        gameList.setLayoutManager(layoutManager);
        gameList.setAdapter(new GameListAdapter(GameBoard.this, gameList, games));
        gameList.setNestedScrollingEnabled(true);



        // Pull to refresh. Offline, it shows the no-internet banner. During hour 0 it hides the
        // list and shows the alert. Otherwise it runs all six loads, including loadDeviceInfo,
        // which the resume and restart paths skip. The spinner stops right away, and loadGames and
        // loadUserDetails stop it again when their answers arrive.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
                if(!isOnline)
                {
                    internetNotView.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);

                }
                else
                {
                    swipeRefresh.setRefreshing(false);
                    internetNotView.setVisibility(View.GONE);

                    // isMidnightHour returns 1 for any time from 00:00 to 00:59 on the device's
                    // local clock.
                    if(isMidnightHour()==1)
                    {
                        swipeRefresh.setRefreshing(false);
                        gameList.setVisibility(View.GONE);
                        alertLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        gameList.setVisibility(View.VISIBLE);
                        alertLayout.setVisibility(View.GONE);
                        // These requests are queued together and their callbacks may arrive in any
                        // order. refreshHeader here uses the stored session, and loadUserDetails
                        // calls it again after saving fresh data.
                        loadUserDetails(userId);
                        loadWalletAmount(userId);
                        refreshHeader();
                        loadOrganisation();
                        loadGames();
                        loadDeviceInfo();
                    }
                }
            }
        });


        historyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent gameHistory = new Intent(GameBoard.this, GameHistory.class);
                startActivity(gameHistory);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        // First load: if the device is online, the work is posted to swipeRefresh so it runs on a
        // later pass of the main thread after this method returns. onResume also runs the five
        // main loads during the same launch.
        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
        if(!isOnline)
        {
            internetNotView.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);

        }
        else
        {
            swipeRefresh.setRefreshing(false);
            internetNotView.setVisibility(View.GONE);

            swipeRefresh.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(isMidnightHour()==1)
                    {
                        swipeRefresh.setRefreshing(false);
                        gameList.setVisibility(View.GONE);
                        alertLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        gameList.setVisibility(View.VISIBLE);
                        alertLayout.setVisibility(View.GONE);
                        loadUserDetails(userId);
                        loadWalletAmount(userId);
                        refreshHeader();
                        loadOrganisation();
                        loadGames();
                        loadDeviceInfo();
                    }
                }
            });
        }

        // The alert's refresh text retries with the same checks as pull to refresh, so during hour
        // 0 the alert stays shown.
        alertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
                if(!isOnline)
                {
                    internetNotView.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);

                }
                else
                {
                    swipeRefresh.setRefreshing(false);
                    internetNotView.setVisibility(View.GONE);

                    if(isMidnightHour()==1)
                    {
                        swipeRefresh.setRefreshing(false);
                        gameList.setVisibility(View.GONE);
                        alertLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        gameList.setVisibility(View.VISIBLE);
                        alertLayout.setVisibility(View.GONE);
                        loadUserDetails(userId);
                        loadWalletAmount(userId);
                        refreshHeader();
                        loadOrganisation();
                        loadGames();
                        loadDeviceInfo();
                    }
                }
            }
        });

    }


    /**
     * Saves the number under the given name unless a contact with that number already exists, but
     * only when both READ_CONTACTS and WRITE_CONTACTS are granted. Otherwise it requests both
     * permissions with code 5 and returns without saving. The two else branches make the same
     * request whether or not a rationale should be shown.
     */
    public void saveWhatsappContact(String phone, String name)
    {
        String permissions[] = {android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS};
        int READ_CONTACTS_REQ_CODE = 5;
        if (ContextCompat.checkSelfPermission(GameBoard.this, permissions[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(GameBoard.this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            boolean isPhoneNumberSaved = contactExists(GameBoard.this, phone);
            if(!isPhoneNumberSaved) {
                addContact(phone, name);
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(GameBoard.this, permissions[0]))
        {
            ActivityCompat.requestPermissions(GameBoard.this, new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS}, READ_CONTACTS_REQ_CODE);

        } else {

            ActivityCompat.requestPermissions(GameBoard.this, new String[]{android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS}, READ_CONTACTS_REQ_CODE);
        }
    }


    /**
     * Inflates the toolbar menu and finds the badge inside the wallet item's custom action view.
     * Items with action views do not deliver their clicks through the menu, so each action view's
     * click is passed to onOptionsItemSelected by hand. updateWalletBadge runs here so that a
     * balance loaded before the menu existed still appears.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        //---
        getMenuInflater().inflate(R.menu.top_menu, menu);

        MenuItem wallet_item = menu.findItem(R.id.wallet);
        MenuItem profile_item = menu.findItem(R.id.profile);
        MenuItem logout_item = menu.findItem(R.id.logout);

        View wallet_actionView = wallet_item.getActionView();
        View profile_actionView = profile_item.getActionView();
        View logout_actionView = logout_item.getActionView();

        walletBadge = wallet_actionView.findViewById(R.id.wallet_badge);
        updateWalletBadge();

        wallet_actionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionsItemSelected(wallet_item);
            }
        });
        profile_actionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionsItemSelected(profile_item);
            }
        });
        logout_actionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOptionsItemSelected(logout_item);
            }
        });


        return true;
    }

    /**
     * onStart, onStop and onDestroy only refresh isOnline; each load path sets it again before
     * reading it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());

    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());

    }

    /**
     * When the activity comes back from being stopped and the device is online, it reloads user
     * details, wallet, header, organisation and games. Unlike the creation path, it skips the
     * midnight check and loadDeviceInfo. onResume follows and issues the same loads.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());

        if(!isOnline)
        {
            internetNotView.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);

        }
        else
        {
            swipeRefresh.setRefreshing(false);
            internetNotView.setVisibility(View.GONE);

            loadUserDetails(userId);
            loadWalletAmount(userId);
            refreshHeader();
            loadOrganisation();
            loadGames();
        }
    }

    /**
     * Runs on every return to the foreground, including the first start. When online, it reloads
     * the five main sources. It does not check the midnight hour or change the list's visibility.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());

        if(!isOnline)
        {
            internetNotView.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);

        }
        else
        {
            swipeRefresh.setRefreshing(false);
            internetNotView.setVisibility(View.GONE);

            loadUserDetails(userId);
            loadWalletAmount(userId);
            refreshHeader();
            loadOrganisation();
            loadGames();
        }
    }

    /**
     * Handles the wallet, profile and logout items with independent ifs, then returns the
     * superclass result even after handling an item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        if(item.getItemId() == R.id.wallet)
        {
            Intent walletIntent = new Intent(this, MWallet.class);
            startActivity(walletIntent);
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
        }
        if(item.getItemId() == R.id.profile)
        {
            Intent profileActivity = new Intent(this, Profile.class);
            startActivity(profileActivity);
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
        }
        if(item.getItemId() == R.id.logout)
        {
            // Same confirmation and logout steps as the drawer's logout item.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to logout?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPreferences.Editor loginEditor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                    loginEditor.clear();
                    loginEditor.apply();
                    finish();
                    Intent gotoMainActivity = new Intent(getBaseContext(), PreLogin.class);
                    startActivity(gotoMainActivity);
                    overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    //  Action for 'NO' Button
                    dialog.cancel();
                }
            });


            //Creating dialog box
            AlertDialog alert = builder.create();

            alert.show();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Returns 1 during hour 0 of the device's local clock, from 00:00 to 00:59, and 0 at all other
     * times. Callers compare the result with 1 to hide the game list during that hour.
     */
    public static int isMidnightHour()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        if(hours==0)
        { return 1; }
        else
        { return 0; }
    }



    /**
     * Returns the hardware address of the interface named wlan0 as upper-case hex pairs joined by
     * colons. It returns "" when that interface reports no address, and the fixed fallback string
     * when there is no wlan0 or enumeration throws. Only the first wlan0 match is examined,
     * because the method returns from inside the loop.
     */
    public static String getMacAddress()
    {
        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all)
            {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes)
                {
                    // %02X prints each byte as two upper-case hex digits and treats negative bytes
                    // as unsigned, so a byte of -1 gives "FF"; a colon follows each pair.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0)
                {
                    // Drops the final colon, so six bytes give a 17-character string.
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        }
        catch (Exception ex)
        {
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Hides the vertical scrollbar on the menu list that NavigationView holds as its first child;
     * the cast relies on that child being a NavigationMenuView.
     */
    private void disableNavScrollbar(NavigationView navigationView)
    {
        if (navigationView != null)
        {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null)
            {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }
    }


    /**
     * Fetches organisation settings as a JSON array and applies each object in turn, so when
     * several arrive the last one's values win. For each object it fills the org fields, puts in
     * defaults for missing limits, shows or hides the HTML notice, caches the values in
     * "orgDetails" and updates the phone and WhatsApp texts. A JSONException stops that object
     * part-way, and fields already set keep their new values. A network error is ignored, and the
     * earlier values stay.
     */
    private void loadOrganisation()
    {
        String url = "https://server.example/api/organisation.php";
        Log.e("Dattata", ":0:"+url);

        JsonArrayRequest jsonReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response)
            {
                Log.e("Dattata", ":0:"+response.length());

                for(int n=0; n<response.length(); n++)
                {
                    try
                    {
                        JSONObject object = response.getJSONObject(n);

                        orgEmail = object.getString("email");
                        orgPhone = object.getString("phone");
                        orgWhatsapp = object.getString("whatsapp");
                        orgUpi = object.getString("upi");
                        pointPrice = object.getString("point_per_price");
                        minBidPoint = object.getString("min_bid_point");
                        minWithdrawal = object.getString("min_withdrawal");
                        // org.json returns the text "null" for a JSON null, which is what these
                        // checks catch: a null min_withdrawal becomes "1000", min_deposit becomes
                        // "500" and min_bid_point becomes "10".
                        if(minWithdrawal==null || minWithdrawal.equalsIgnoreCase("null"))
                        {
                            minWithdrawal = "1000";
                        }
                        minDeposit = object.getString("min_deposit");
                        if(minDeposit==null || minDeposit.equalsIgnoreCase("null"))
                        {
                            minDeposit = "500";
                        }

                        //notice text updating
                        String notice = object.getString("notice");
                        // A notice that is "null" or empty hides the banner. Otherwise the notice
                        // is rendered as HTML, using compact mode on Android N and later, where
                        // the two-argument fromHtml exists.
                        if(notice==null || notice.equalsIgnoreCase("null") || notice.isEmpty())
                        {
                            noticeView.setVisibility(View.GONE);

                        }
                        else
                        {
                            noticeView.setVisibility(View.VISIBLE);
                            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
                            {
                                noticeView.setText(Html.fromHtml(notice, Html.FROM_HTML_MODE_COMPACT));
                            }
                            else
                            {
                                noticeView.setText(Html.fromHtml(notice));
                            }
                        }

                        if(minBidPoint==null || minBidPoint.equalsIgnoreCase("null"))
                        {
                            minBidPoint = "10";
                        }

                        // The values are saved only after all defaults are applied, so anything
                        // reading "orgDetails" under keys such as "point_minimum" gets the
                        // substituted values.
                        SharedPreferences.Editor orgEditor = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
                        orgEditor.putString("email", orgEmail);
                        orgEditor.putString("phone", orgPhone);
                        orgEditor.putString("whatsapp", orgWhatsapp);
                        orgEditor.putString("upi", orgUpi);
                        orgEditor.putString("point_price", pointPrice);
                        orgEditor.putString("point_minimum", minBidPoint);
                        orgEditor.putString("min_withdrawal", minWithdrawal);
                        orgEditor.putString("min_deposit", minDeposit);
                        orgEditor.apply();

                        contactNumView.setText(orgPhone);
                        whatsappView.setText(orgWhatsapp);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });


        // The timeout is 50,000 ms and retry rethrows the error, so a failed request is given up
        // after its first attempt.
        jsonReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        NetworkUtils.requestQueue(GameBoard.this).add(jsonReq);
    }

    /**
     * Fetches the game list, builds a display result for each entry, and replaces the list adapter
     * with one over the new items. An entry that fails to parse is skipped with its exception
     * printed, and the other entries are still added. On a network error the spinner stops and, if
     * the activity is still alive, a toast is shown; the previous list stays on screen.
     */
    private void loadGames()
    {
        // games is replaced again inside the callback, so this first reset only matters until the
        // response arrives.
        games = new ArrayList<>();

        String url = "https://server.example/api/game_name.php";
        Log.e("Dtatta", ":"+url);

        JsonArrayRequest jsonReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>()
        {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(JSONArray response)
            {
                games = new ArrayList<>();
                for(int n=0; n<response.length(); n++)
                {
                    try
                    {
                        JSONObject object = response.getJSONObject(n);

                        String id = object.getString("id");
                        String name = object.getString("name1");
                        String fromTime = object.getString("from_time");
                        String toTime = object.getString("to_time");
                        // Missing times become empty strings rather than the text "null".
                        if(fromTime==null || fromTime.equalsIgnoreCase("null"))
                        {
                            fromTime = "";
                        }
                        if(toTime==null || toTime.equalsIgnoreCase("null"))
                        {
                            toTime = "";
                        }

                        String openPana = object.getString("open_pana");
                        String openDigit = object.getString("open_digit");
                        String closeDigit = object.getString("close_digit");
                        String closePana = object.getString("close_pana");

                        String results = "";
                        // The result string has the form pana-digits-pana. When all four parts are
                        // empty, or all four are the text "null", the result is the fully starred
                        // "***-**-***".
                        if(openPana.isEmpty() && openDigit.isEmpty() && closeDigit.isEmpty() && closePana.isEmpty())
                        {
                            Log.e("Dtatta", ":1");
                            results = "***-**-***";
                        }
                        else if(openPana.equalsIgnoreCase("null") && openDigit.equalsIgnoreCase("null") && closeDigit.equalsIgnoreCase("null") && closePana.equalsIgnoreCase("null"))
                        {
                            Log.e("Dtatta", ":2");
                            results = "***-**-***";
                        }
                        else if(closeDigit.isEmpty() && closePana.isEmpty())
                        {
                            Log.e("Dtatta", ":3");
                            if(openPana==null || openPana.equalsIgnoreCase("null") || openPana.isEmpty())
                            {
                                openPana="***";
                            }
                            if(openDigit==null || openDigit.equalsIgnoreCase("null") || openDigit.isEmpty())
                            {
                                openDigit="*";
                            }
                            results = openPana+"-"+openDigit+"*-***";
                        }
                        else
                        {
                            // Otherwise each missing part, empty or "null", is starred on its own:
                            // "123", "6", "4", "589" give "123-64-589". Close parts that are the
                            // text "null" also land here, so a "null" close digit gives
                            // "123-6*-589".
                            Log.e("Dtatta", ":4");
                            if(openPana==null || openPana.equalsIgnoreCase("null") || openPana.isEmpty())
                            {
                                openPana="***";
                            }
                            if(openDigit==null || openDigit.equalsIgnoreCase("null") || openDigit.isEmpty())
                            {
                                openDigit="*";
                            }
                            if(closeDigit==null || closeDigit.equalsIgnoreCase("null") || closeDigit.isEmpty())
                            {
                                closeDigit="*";
                            }
                            if(closePana==null || closePana.equalsIgnoreCase("null") || closePana.isEmpty())
                            {
                                closePana="***";
                            }
                            results = openPana+"-"+openDigit+closeDigit+"-"+closePana;
                        }

                        // The raw fields are read again so that GameItem gets both the formatted
                        // result and the unstarred server values, plus the force_close flag.
                        String forceClose = object.getString("force_close");
                        String open_pana = object.getString("open_pana");
                        String open_digit = object.getString("open_digit");
                        String close_digit = object.getString("close_digit");
                        String close_pana = object.getString("close_pana");

                        games.add(new GameItem(id, name, fromTime, toTime, results, open_pana, open_digit, close_digit, close_pana, forceClose));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

                // A new adapter is built over the fresh list and set on the RecyclerView each
                // time, rather than the old one being updated.
                gameAdapter = new GameListAdapter(GameBoard.this, gameList, games);
                gameList.setAdapter(gameAdapter);

                swipeRefresh.setRefreshing(false);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                // The toast is only shown while the activity is neither finishing nor destroyed.
                if (!isFinishing() && !isDestroyed())
                {
                    CustomToast.makeCustomToast(GameBoard.this, "No Found.", CustomToast.defaultDuration, 3).show();

                }

            }
        });
        // Same single-attempt policy with a 50,000 ms timeout.
        jsonReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        NetworkUtils.requestQueue(GameBoard.this).add(jsonReq);
    }



    /**
     * Collects the app version name and code, the device name and the Wi-Fi MAC, then asks
     * Firebase for the instance ID token and posts everything through updateProfile. The fields
     * are reset first, so a value that cannot be read is sent empty. Two listeners are attached to
     * the same task: the first stores the token only on success, and the second always sends, so a
     * failed token lookup sends an empty app_id.
     */
    private void loadDeviceInfo()
    {
        appVersionName = "";
        deviceName = "";
        macAddress = "";
        pushToken = "";

        PackageManager pm = this.getApplicationContext().getPackageManager();
        PackageInfo pInfo = null;
        try
        {
            pInfo = pm.getPackageInfo(getPackageName(),0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        String version = pInfo.versionName;
        if(version!=null)
        {
            appVersionName = version;
        }

        // versionCode is the int from PackageInfo turned into text; the version string sent is
        // "<name>.<code>".
        appVersionCode="" + pInfo.versionCode;
        if(getDeviceName()!=null)
        {
            deviceName = getDeviceName();
        }

        if(getMacAddress()!=null)
        {
            macAddress = getMacAddress();
        }

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
                {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task)
                    {
                        if (!task.isSuccessful())
                        {
                            return;
                        }

                        pushToken = task.getResult().getToken();
                    }
                })
        // send the profile update once the token request has completed
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
        {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                Log.e("FKeyDtata", "::"+pushToken);
                // The version_no field carries composite text such as "App Version : <name>.<code>
                // Device : <device name>", not a bare number.
                updateProfile(userId, "App Version : "+appVersionName +"."+appVersionCode+ " Device : "+deviceName , macAddress, pushToken);
            }
        });

    }
    /**
     * Builds a readable device label from Build fields. When the model already starts with the
     * manufacturer, ignoring case, only the capitalised model is returned. Otherwise the
     * capitalised manufacturer, the model and the Android release string are joined with spaces.
     */
    public String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;

        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
        { return capitalize(model); }
        else
        { return (capitalize(manufacturer) + " " + model + " " + version); }

    }


    /**
     * Fallback used when loadUserDetails fails: it posts type "user_details" and the id to the
     * customer endpoint as form fields. If the JSON reply has an "error" field equal to "true", it
     * clears the session and returns to PreLogin. Any other reply, an unparsable one or a network
     * error leaves the user signed in.
     */
    private void loadCustomer(final String id)
    {
        String url = "https://server.example/api/customer.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response)
            {
                Log.e("DtatattaP", ":"+response);
                Log.e("AvlMResponse", response);

                //***********
                try
                {
                    JSONObject objectDetails = new JSONObject(response);
                    if(objectDetails.has("error"))
                    {
                        String errorVal = objectDetails.getString("error");
                        if(errorVal.equals("true"))
                        {
                            SharedPreferences.Editor loginEditor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                            loginEditor.clear();
                            loginEditor.apply();
                            finish();
                            Intent gotoMainActivity = new Intent(getBaseContext(), PreLogin.class);
                            startActivity(gotoMainActivity);
                            overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        }

                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "user_details");
                params.put("id", id);

                return params;
            }
        };
        // Same single-attempt policy with a 50,000 ms timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }
        });
        NetworkUtils.requestQueue(getBaseContext()).add(stringRequest);
    }

    /**
     * Posts type "wallet" and the user id, then parses "avail_amount" into walletAmount and
     * refreshes the badge. The value is parsed as a double and truncated, so "1234.75" becomes
     * 1234 and shows as "1.2k". A "null" value becomes "", fails to parse, and leaves 0 with a
     * hidden badge. A reply without that key, bad JSON or a network error leaves the previous
     * amount.
     */
    private void loadWalletAmount(final String userId)
    {

        String url = "https://server.example/api/check_avail_amount.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.e("AvlMResponse", response);

                //***********
                try
                {
                    JSONObject objectPoint = new JSONObject(response);
                    if(objectPoint.has("avail_amount"))
                    {
                        availAmount = objectPoint.getString("avail_amount");
                        if(availAmount==null || availAmount.equalsIgnoreCase("null"))
                        {
                            availAmount = "";
                        }

                        try
                        {
                            walletAmount = (int) Double.parseDouble(availAmount);

                        } catch (NumberFormatException e)
                        {
                            // Handle the condition when str is not a number.
                            walletAmount = 0;
                        }


                        updateWalletBadge();




                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "wallet");
                params.put("user_id", userId);

                return params;
            }
        };
        // Same single-attempt policy with a 50,000 ms timeout.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }
        });
        NetworkUtils.requestQueue(getBaseContext()).add(stringRequest);
    }




    /**
     * Posts the user id, the push token (app_id), the MAC (mac_id) and the version and device text
     * (version_no) as form fields to the profile endpoint. The reply is only logged, and errors
     * are ignored. The Uri built first carries the same values as query parameters but is only
     * written to the log; the request itself goes to the bare URL.
     */
    public void updateProfile(final String id, final String application, final String mac, final String fcmId)
    {
        Log.e("AaDtatata", "::"+fcmId);

        String url = "https://server.example/api/update_profile.php";

        Uri.Builder builderAPI = Uri.parse(url).buildUpon();
        builderAPI.appendQueryParameter("id",id);
        builderAPI.appendQueryParameter("app_id",fcmId);
        builderAPI.appendQueryParameter("mac_id",mac);
        builderAPI.appendQueryParameter("version_no",application);
        Log.e("ApiDetails", ":Response:"+builderAPI.toString());

        StringRequest reqUCD = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.e("AaDtatata", "::"+response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("app_id",fcmId);
                params.put("mac_id",mac);
                params.put("version_no",application);

                return params;
            }
        };
        // Same single-attempt policy with a 50,000 ms timeout.
        reqUCD.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }
        });
        NetworkUtils.requestQueue(GameBoard.this).add(reqUCD);
    }


    /**
     * Fetches the user's record, with getParams supplying type "user_details" and the id, and
     * reads the first array element. A "trash" value other than exactly "null", or a "suspend"
     * value other than "0", signs the user out; otherwise the profile is saved to "teraSession"
     * and the header is redrawn. A parse failure or a network error hands over to loadCustomer,
     * which signs out only on an explicit error reply.
     */
    public void loadUserDetails(final String id)
    {

        String url = "https://server.example/api/customer.php";

        JsonArrayRequest jsonReq = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response)
            {
                Log.e("DattaUser", "::"+response);

                // The spinner stops as soon as user details arrive, even if games are still
                // loading.
                swipeRefresh.setRefreshing(false);

                    try
                    {
                        JSONObject objectDetails = response.getJSONObject(0);

                        objectDetails.getString("id");
                        String uFullName = objectDetails.getString("fullname");
                        String uUidai = objectDetails.getString("uidai");
                        String uUserName = objectDetails.getString("username");
                        String uMobile = objectDetails.getString("mobile");
                        String uEmail = objectDetails.getString("email");
                        String uRCode = objectDetails.getString("cref_code");
                        String uProfile = objectDetails.getString("photo");
                        String uDob = objectDetails.getString("dob");
                        String uFacebook = objectDetails.getString("facebook");
                        String uAddress = objectDetails.getString("address");
                        String uTrash = objectDetails.getString("trash");
                        // Both tests pass only when trash is exactly "null", so any other value,
                        // even "NULL", counts as removed and logs out. The return stops before the
                        // profile is saved.
                        if(!uTrash.equals("null") || !uTrash.equalsIgnoreCase("null"))
                        {
                            SharedPreferences.Editor loginEditor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                            loginEditor.clear();
                            loginEditor.apply();
                            finish();
                            Intent gotoMainActivity = new Intent(getBaseContext(), PreLogin.class);
                            startActivity(gotoMainActivity);
                            overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            return;
                        }


                        // Only profile fields are written, so uId and any other session keys keep
                        // their values. apply makes the new values visible to refreshHeader at
                        // once.
                        SharedPreferences.Editor detailsEditor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                        detailsEditor.putString("uFullName", uFullName);
                        detailsEditor.putString("uUidai", uUidai);
                        detailsEditor.putString("uUserName", uUserName);
                        detailsEditor.putString("uMobile", uMobile);
                        detailsEditor.putString("uEmail", uEmail);
                        detailsEditor.putString("uRCode", uRCode);
                        detailsEditor.putString("uProfile",uProfile);
                        detailsEditor.putString("uDob", uDob);
                        detailsEditor.putString("uFacebook", uFacebook);
                        detailsEditor.putString("uAddress", uAddress);
                        detailsEditor.apply();

                        refreshHeader();

                        // Suspension is checked after the save, so a suspended user's data is
                        // stored and the header redrawn just before the logout.
                        if(objectDetails.has("suspend"))
                        {
                            String suspendVal = objectDetails.getString("suspend");
                            if(!suspendVal.equals("0"))
                            {
                                SharedPreferences.Editor loginEditor = getSharedPreferences("teraSession", MODE_PRIVATE).edit();
                                loginEditor.clear();
                                loginEditor.apply();
                                finish();
                                Intent gotoMainActivity = new Intent(getBaseContext(), PreLogin.class);
                                startActivity(gotoMainActivity);
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            }
                        }

                    } catch (JSONException e)
                    {
                        // A missing field makes getString throw, and so does an empty array at
                        // index 0, so incomplete records also take this path.
                        loadCustomer(id);
                    }






            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                loadCustomer(id);

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "user_details");
                params.put("id", id);

                return params;
            }
        };
        // The timeout here is 500,000 ms, ten times that of the other requests, still with a
        // single attempt.
        jsonReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
        });
        NetworkUtils.requestQueue(GameBoard.this).add(jsonReq);

    }



}
