/*
 * Shows a two-column grid of the five bet types for one game, whose id, title, open and close
 * values come from the intent. loadTypes builds the list locally without any request, and each
 * tile carries the game's values together with its own type code and image. The connectivity check
 * still gates the first load and each refresh, so the grid stays empty while offline. Back and up
 * return to GameBoard.
 */
package com.obralix.otajmatka.thirdstep.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.base.type.GameTypeAdapter;
import app.core.base.type.GameTypeItem;
import app.common.NetworkUtils;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.secondstep.GameBoard;

import java.util.ArrayList;
import java.util.List;

public class GameType extends AppCompatActivity {

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    GameTypeAdapter adapter;

    SwipeRefreshLayout swipeRefresh;
    TextView noInternetText;
    boolean isOnline;

    /**
     * These stay empty strings when the intent has no extras; with extras present, any missing key
     * yields null.
     */
    String gameId = "";
    String gameTitle = "";
    String gameOpen = "";
    String gameClose = "";

    List<GameTypeItem> types = new ArrayList<GameTypeItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_game_type);

        if(getIntent().getExtras()!=null){
            gameId = getIntent().getStringExtra("gameId");
            gameTitle = getIntent().getStringExtra("gameTitle");
            gameOpen = getIntent().getStringExtra("gameOpen");
            gameClose = getIntent().getStringExtra("gameClose");
        }

        // The game title passed in becomes the action bar title.
        getSupportActionBar().setTitle(gameTitle);

        noInternetText = findViewById(R.id.internet_not);

        swipeRefresh = findViewById(R.id.sl_data);
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);

        recyclerView = findViewById(R.id.rv_list);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
                if (!isOnline) {
                    noInternetText.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                    return;
                } else {
                    noInternetText.setVisibility(View.GONE);
                    loadTypes();
                }
            }
        });

        isOnline = NetworkUtils.isNetworkAvailable(getBaseContext());
        if (!isOnline) {
            noInternetText.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(false);
        } else {
            noInternetText.setVisibility(View.GONE);
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    loadTypes();
                }
            });
        }
    }

    private void loadTypes(){
        // Rebuilt from scratch on every refresh, so the five tiles never repeat.
        types = new ArrayList<GameTypeItem>();

        // Type codes "1" to "5" and their labels match the rows GameRate builds for its chart.
        types.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "1", "Single Digits", R.drawable.img_single_digit));
        types.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "2", "Jodi Digits", R.drawable.img_double_digit));
        types.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "3", "Single Pana", R.drawable.img_single_pana));
        types.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "4", "Double Pana", R.drawable.img_double_pana));
        types.add(new GameTypeItem(gameId, gameTitle, gameOpen, gameClose, "5", "Triple Pana", R.drawable.img_triple_pana));

        adapter = new GameTypeAdapter(GameType.this, recyclerView, types);
        recyclerView.setAdapter(adapter);
        // The spinner stops right after the adapter is attached, since no request is pending.
        swipeRefresh.setRefreshing(false);

        // the last item spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With five items, positions 0 to 3 take one column each and fill two rows, while
                // position 4 returns 2 and takes a row alone; the lookup reads types when it is
                // called, so it follows the list's current size.
                return (position == types.size()-1)?2:1;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Up starts GameBoard without clear-top, unlike the back key.
        if (id == android.R.id.home)
        {
            Intent intent = new Intent(getBaseContext(), GameBoard.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), GameBoard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
