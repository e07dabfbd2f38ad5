/*
 * Shows rate rows in a RecyclerView, with a loading row for each null entry, and asks for more
 * data when scrolling nears the end. getItemViewType maps each position to a row kind,
 * onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. A scroll listener
 * added in the constructor shares loading, lastVisible and totalItemCount with the adapter. It
 * calls loadMoreListener once the last visible row is within threshold of the end, then sets
 * loading so that later scroll events skip the call.
 */
package app.rate.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.otajmatka.R;

import java.util.List;

public class RateListAdapter extends RecyclerView.Adapter {

    private List<RateItem> items;

    // Load more listener
    private OnLoadMoreListener loadMoreListener;

    // Used to determine if currently loading
    private boolean loading;

    // Determines when to invoke our loadMoreListener
    private int threshold = 1;

    private int lastVisible;
    private int totalItemCount;

    /**
     * The RecyclerView must already use a LinearLayoutManager: the cast throws otherwise, and a
     * null manager makes the first scroll event throw. context must be an Activity for the cast
     * below.
     */
    public RateListAdapter(Context context, RecyclerView recyclerView, List<RateItem> items) {
        this.items = items;
        Activity activity = (Activity) context;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();

                // The listener runs unless loading is set or totalItemCount is greater than
                // lastVisible + threshold. With threshold 1, totalItemCount 5 and lastVisible 3
                // skip the call.
                if (loading || totalItemCount > (lastVisible + threshold))
                    return;

                // With threshold 1, totalItemCount 5 and lastVisible 4 reach this point, since 5
                // is not greater than 4 + 1. loading is set even when no listener is attached.
                if (loadMoreListener != null)
                    loadMoreListener.onLoadMore();

                loading = true;
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Null items show a loading row
        return items.get(position) != null ? 2 : 1;
    }


    /**
     * View type 2 gets the rate row and 1 the progress row, matching getItemViewType; any other
     * value returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_rate_list, parent, false);
            return new RateViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_progress_menu, parent, false);
            return new RateProgressViewHolder(v);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @SuppressLint({"CheckResult", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RateViewHolder) {
            final RateItem item = items.get(position);
            final RateViewHolder mHolder = (RateViewHolder) holder;

            mHolder.nameText.setText(item.getName());
            // For example, base 10 and rate 950 show as "10 KA 950".
            mHolder.rateText.setText(item.getBase() + " KA " + item.getRate());

        } else if (holder instanceof RateProgressViewHolder) {
            ((RateProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    // Interface for Load more listener
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class RateViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, rateText;

        RateViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            rateText = itemView.findViewById(R.id.tv_rate);
        }
    }

    /**
     * Holds the spinner for a null entry; its progress bar is made indeterminate at bind time.
     */
    private class RateProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public RateProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
