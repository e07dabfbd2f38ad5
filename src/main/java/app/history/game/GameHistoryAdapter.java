/*
 * Feeds a list of GameHistoryItem rows into a RecyclerView, one history_game layout per item.
 * RecyclerView calls getItemCount to size the list, onCreateViewHolder to inflate a row and cache
 * its views in a GameViewHolder, and onBindViewHolder to copy the item's name, sub game, type,
 * points, digits and amount into those views. The constructor keeps the caller's list itself, so
 * the caller must notify the adapter after changing it.
 */
package app.history.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.otajmatka.R;

import java.util.List;

public class GameHistoryAdapter extends RecyclerView.Adapter<GameHistoryAdapter.GameViewHolder> {

    private Context context;
    private List<GameHistoryItem> items;

    public GameHistoryAdapter(Context context, List<GameHistoryItem> items) {
        this.context = context;
        this.items = items;
        // The cast throws ClassCastException unless context is an Activity, so the adapter cannot
        // be built from a non-Activity context.
        Activity activity = (Activity) context;
    }

    @Override
    public GameHistoryAdapter.GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_game, parent, false);
        return new GameViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(final GameHistoryAdapter.GameViewHolder holder, final int position) {
        final GameHistoryItem item = items.get(position);

        // Exactly one of these two checks matches, so each bind sets the type row's visibility; a
        // recycled holder would otherwise keep the visibility from its previous item. A null type
        // throws NullPointerException here.
        if (item.getType().equalsIgnoreCase(""))
            holder.typeLayout.setVisibility(View.GONE);
        if (!item.getType().equalsIgnoreCase(""))
            holder.typeLayout.setVisibility(View.VISIBLE);

        // For example, gameName "Day Bazar" and subGame "Jodi Digits" give "Day Bazar (Jodi Digits)".
        holder.gameText.setText(item.getGameName() + " (" + item.subGame + ")");
        holder.typeText.setText(item.getType());
        holder.pointsText.setText(item.getPoints());
        holder.digitsText.setText(item.getDigits());
        holder.amountText.setText(item.getAmount());
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        public TextView typeText, gameText, pointsText, digitsText, amountText;
        public LinearLayout typeLayout;

        @SuppressLint("ClickableViewAccessibility")
        public GameViewHolder(View view) {
            super(view);

            // Views are looked up once per inflated row and reused on every later bind of this
            // holder.
            typeLayout = view.findViewById(R.id.ll_type);
            typeText = view.findViewById(R.id.tv_type);
            gameText = view.findViewById(R.id.tv_game);
            pointsText = view.findViewById(R.id.tv_points);
            digitsText = view.findViewById(R.id.tv_digits);
            amountText = view.findViewById(R.id.tv_amount);
        }
    }

}
