/*
 * Shows a list of games in a RecyclerView, with a progress row wherever the list holds null. Each
 * game row shows the title, the open and close times in 12-hour form, and the result. It also
 * shows a status worked out from the holiday flag and from whether today's close time is still
 * ahead of the clock. Tapping the row, its icon or its label opens the GameType screen with the
 * game's id, title and times while the game is running; otherwise it shows a toast. A scroll
 * listener on the same RecyclerView asks for more items once the end comes into view.
 */
package app.game.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CustomToast;

import com.obralix.otajmatka.R;
import com.obralix.otajmatka.thirdstep.activity.GameType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private Activity mActivity;
    private List<GameItem> mGameItems;
    /**
     * Set once onLoadMore has been asked for; while it is true, scrolling triggers no further
     * requests.
     */
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * How many items may still lie below the last visible one when loading starts.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;

    public GameListAdapter(final Context context,
                           RecyclerView recyclerView,
                           List<GameItem> gameItems) {

        mContext = context;
        mGameItems = gameItems;
        // The context is cast to Activity, so a context that is not an Activity fails here with
        // ClassCastException.
        mActivity = ((Activity) context);

        // Assumes the RecyclerView already has a LinearLayoutManager; any other layout manager
        // fails this cast.
        final LinearLayoutManager linearLayoutManager =
                (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                        // With 10 items, last visible position 9 plus threshold 1 gives 10, which
                        // is not below the total, so loading starts; at position 8 it would not.
                        if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (mOnLoadMoreListener != null) {
                                mOnLoadMoreListener.onLoadMore();
                            }

                            // Set even when no listener is attached, so the end of the list is
                            // signalled only once while the flag stays true.
                            isLoading = true;
                        }
                    }
                });
    }


    /**
     * The date is in yyyy-MM-dd form, so appending a close time yields a string that
     * isDateTimeAfter can parse.
     */
    private String getCurrentDate() {
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd");
        return postFormater.format(new Date());
    }

    /**
     * Current date and time from the device clock and time zone, in the pattern isDateTimeAfter
     * expects.
     */
    private String getCurrentDateTime() {
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return postFormater.format(new Date());
    }

    /**
     * Returns true when timeTwo is strictly later than timeOne, both in yyyy-MM-dd HH:mm:ss form;
     * timeTwo is the value parsed into the left side of after(). Any parse failure, including a
     * null input, gives false.
     */
    public static boolean isDateTimeAfter(String timeOne, String timeTwo) {
        boolean isAfter = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date one = dateFormat.parse(timeTwo);
            Date two = dateFormat.parse(timeOne);
            isAfter = one.after(two);
        } catch (Exception e) {
            return false;
        }
        return isAfter;
    }

    /**
     * Turns a 24-hour HH:mm:ss string into hh:mm a, so 15:30:00 becomes 03:30 PM in an English
     * locale. If parsing fails it returns null, and the caller's concatenation then shows the word
     * null.
     */
    public String formatTimeTo12h(String oldTime) {
        String inputPattern = "HH:mm:ss";
        String outputPattern = "hh:mm a";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String resultTime = null;

        try {
            date = inputFormat.parse(oldTime);
            resultTime = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultTime;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType() and onBindViewHolder() are never asked for positions.
        return mGameItems == null ? 0 : mGameItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Must return only 0 or 1, because onCreateViewHolder() returns null for any other type.
        return mGameItems.get(position) == null ? 1 : 0;
    }

    @SuppressLint({"CheckResult", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof GameViewHolder) {

            // getItemViewType chose this holder type, so the item at this position is not null.
            final GameItem gameItem = mGameItems.get(position);

            ((GameViewHolder) viewHolder).tvGame
                    .setText(gameItem.getGameTitle());

            ((GameViewHolder) viewHolder).tvOpen
                    .setText("Open Time : " + formatTimeTo12h(gameItem.getGameOpen()));

            ((GameViewHolder) viewHolder).tvClose
                    .setText("Close Time : " + formatTimeTo12h(gameItem.getGameClose()));

            ((GameViewHolder) viewHolder).tvResult
                    .setText(gameItem.getGameResult());

            // A holiday takes precedence over the clock check. After that, the game is running
            // only if today's date plus its close time lies after now. With the clock at 14:00:00
            // and a close time of 15:30:00 the row shows running; at 16:00:00 it shows closed.
            if (gameItem.getGameStatus().equalsIgnoreCase("1")) {

                ((GameViewHolder) viewHolder).tvStatus
                        .setText("declared holiday");

                ((GameViewHolder) viewHolder).tvStatus
                        .setTextColor(mContext.getResources().getColor(R.color.colorInfo));
            } else if (!isDateTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameItem.getGameClose())) {

                ((GameViewHolder) viewHolder).tvStatus
                        .setText("closed for today");

                ((GameViewHolder) viewHolder).tvStatus
                        .setTextColor(mContext.getResources().getColor(R.color.Red));
            } else {
                ((GameViewHolder) viewHolder).tvStatus
                        .setText("running for today");

                ((GameViewHolder) viewHolder).tvStatus
                        .setTextColor(mContext.getResources().getColor(R.color.Black));
            }

            ((GameViewHolder) viewHolder).rlPlay.setOnClickListener(new View.OnClickListener() {
                // Makes the same three-way decision as the status text, but again at tap time, so
                // a row shown as running can refuse once the close time has passed.
                @Override
                public void onClick(View view) {

                    if (gameItem.getGameStatus().equalsIgnoreCase("1")) {

                        // Type 0 falls through to the info style in makeCustomToast.
                        CustomToast.makeCustomToast(mContext, "declared holiday",
                                CustomToast.defaultDuration, 0).show();
                    } else if (isDateTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameItem.getGameClose())) {

                        Intent intent = new Intent(mContext, GameType.class);

                        // The open and close times are passed on unchanged, in their raw HH:mm:ss
                        // form.
                        intent.putExtra("gameId", gameItem.getGameId());
                        intent.putExtra("gameTitle", gameItem.getGameTitle());

                        intent.putExtra("gameOpen", gameItem.getGameOpen());
                        intent.putExtra("gameClose", gameItem.getGameClose());

                        mContext.startActivity(intent);

                        // Called right after startActivity so that this launch uses the slide
                        // animations.
                        mActivity.overridePendingTransition(R.anim.slide_in_right_1,
                                R.anim.slide_out_left_1);

                    } else {

                        // Type 3 gives the error style.
                        CustomToast.makeCustomToast(mContext, "closed.",
                                CustomToast.defaultDuration, 3).show();
                    }
                }
            });

            ((GameViewHolder) viewHolder).ivPlay.setOnClickListener(new View.OnClickListener() {
                // Same logic as the row's listener; a change to one of the three click handlers
                // has to be copied to the other two.
                @Override
                public void onClick(View view) {

                    if (gameItem.getGameStatus().equalsIgnoreCase("1")) {

                        CustomToast.makeCustomToast(mContext, "declared holiday",
                                CustomToast.defaultDuration, 0).show();
                    } else if (isDateTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameItem.getGameClose())) {

                        Intent intent = new Intent(mContext, GameType.class);

                        intent.putExtra("gameId", gameItem.getGameId());
                        intent.putExtra("gameTitle", gameItem.getGameTitle());

                        intent.putExtra("gameOpen", gameItem.getGameOpen());
                        intent.putExtra("gameClose", gameItem.getGameClose());

                        mContext.startActivity(intent);

                        mActivity.overridePendingTransition(R.anim.slide_in_right_1,
                                R.anim.slide_out_left_1);

                    } else {

                        CustomToast.makeCustomToast(mContext, "closed.",
                                CustomToast.defaultDuration, 3).show();
                    }
                }
            });

            ((GameViewHolder) viewHolder).tvPlay.setOnClickListener(new View.OnClickListener() {
                // Third copy of the row's handler, for the label.
                @Override
                public void onClick(View view) {

                    if (gameItem.getGameStatus().equalsIgnoreCase("1")) {

                        CustomToast.makeCustomToast(mContext, "declared holiday",
                                CustomToast.defaultDuration, 0).show();
                    } else if (isDateTimeAfter(getCurrentDateTime(), getCurrentDate() + " " + gameItem.getGameClose())) {

                        Intent intent = new Intent(mContext, GameType.class);

                        intent.putExtra("gameId", gameItem.getGameId());
                        intent.putExtra("gameTitle", gameItem.getGameTitle());

                        intent.putExtra("gameOpen", gameItem.getGameOpen());
                        intent.putExtra("gameClose", gameItem.getGameClose());

                        mContext.startActivity(intent);

                        mActivity.overridePendingTransition(R.anim.slide_in_right_1,
                                R.anim.slide_out_left_1);

                    } else {

                        CustomToast.makeCustomToast(mContext, "closed.",
                                CustomToast.defaultDuration, 3).show();
                    }
                }
            });

        } else if (viewHolder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Types match getItemViewType(): 0 for a game item, 1 for a null placeholder.
        if (viewType == 0) {
            return new GameViewHolder(
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.view_game_list, parent, false));
        } else if (viewType == 1) {
            return new ProgressViewHolder(
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.view_progress_menu, parent, false));
        }
        // Reached only for a view type other than 0 or 1, which getItemViewType never returns.
        return null;
    }


    /**
     * Holds the views of one game row, looked up once per inflated layout instead of on every
     * bind.
     */
    public class GameViewHolder extends RecyclerView.ViewHolder {

        TextView tvGame, tvOpen, tvClose, tvResult, tvStatus;
        RelativeLayout rlPlay;
        ImageView ivPlay;
        TextView tvPlay;

        GameViewHolder(View itemView) {
            super(itemView);

            tvGame = itemView.findViewById(R.id.tv_game);
            tvOpen = itemView.findViewById(R.id.tv_open);
            tvClose = itemView.findViewById(R.id.tv_close);
            tvResult = itemView.findViewById(R.id.tv_result);
            tvStatus = itemView.findViewById(R.id.tv_status);

            rlPlay = itemView.findViewById(R.id.rl_play);

            ivPlay = itemView.findViewById(R.id.iv_play);
            tvPlay = itemView.findViewById(R.id.tv_play);
        }
    }

    /**
     * Row for a null list entry; its bar is made indeterminate on bind.
     */
    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Callback for fetching the next page; it fires once the last visible item comes within
     * visibleThreshold of the end.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
