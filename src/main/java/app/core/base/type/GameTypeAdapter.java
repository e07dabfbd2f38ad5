/*
 * Shows a list of bid types, one inflated cell per item, with the item's image and title. Binding
 * a cell also sets its click listener, which copies the item's four game fields and its type id
 * and title into intent extras, starts GameBid and applies a slide-in-from-right transition
 * through the activity cast in the constructor. The adapter holds the caller's list itself rather
 * than a copy, so changes to that list show only after the caller notifies the adapter.
 */
package app.core.base.type;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.thirdstep.activity.GameBid;

import java.util.List;

/**
 * One cell per bid type; a tap opens GameBid for that game and type. The context must be an
 * Activity.
 */
public class GameTypeAdapter extends RecyclerView.Adapter<GameTypeAdapter.TypeViewHolder> {

    private Context mContext;
    private Activity mActivity;
    private List<GameTypeItem> mTypes;

    public GameTypeAdapter(Context context, RecyclerView recyclerView, List<GameTypeItem> types) {
        mContext = context;
        // Throws ClassCastException for any other context; the Activity is needed for
        // overridePendingTransition in the click listener.
        mActivity = (Activity) context;
        mTypes = types;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mTypes == null ? 0 : mTypes.size();
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_game_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        final GameTypeItem type = mTypes.get(position);

        holder.ivType.setImageResource(type.getTypeImage());
        holder.tvType.setText(type.getTypeTitle());

        // Set again on every bind, so a recycled cell opens the item it now shows, held in the
        // final local type.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, GameBid.class);

                intent.putExtra("gameId", type.getGameId());
                intent.putExtra("gameTitle", type.getGameTitle());
                intent.putExtra("gameOpen", type.getGameOpen());
                intent.putExtra("gameClose", type.getGameClose());
                intent.putExtra("typeId", type.getTypeId());
                intent.putExtra("typeTitle", type.getTypeTitle());

                mContext.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {

        ImageView ivType;
        TextView tvType;

        TypeViewHolder(View itemView) {
            super(itemView);
            ivType = itemView.findViewById(R.id.iv_type);
            tvType = itemView.findViewById(R.id.tv_type);
        }
    }
}
