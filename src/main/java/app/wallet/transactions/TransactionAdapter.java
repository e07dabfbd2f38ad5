/*
 * Lists wallet transactions in a RecyclerView, with a progress row for each null entry and paging
 * driven by scrolling. Rows show a signed, colored amount and any non-success status. Tapping a
 * row opens a bottom sheet built by showDetail, with localized direction labels, the formatted
 * date and time, and the ids. The scroll listener set up in the constructor calls loadMoreListener
 * when the last visible row is within threshold of the end and then sets loading; the caller must
 * call finishLoading after appending rows before another load is requested. The items list is kept
 * by reference, and the caller owns it.
 */
package app.wallet.transactions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.otajmatka.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransactionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TransactionItem> items;

    // Load more listener
    private OnLoadMoreListener loadMoreListener;

    // Used to determine if currently loading
    private boolean loading;

    // Determines when to invoke our loadMoreListener
    private int threshold = 1;

    private int lastVisible;
    private int totalItemCount;

    /**
     * context is kept for string, color and sheet lookups and must be an Activity, because the
     * cast throws otherwise. The RecyclerView must use a LinearLayoutManager.
     */
    public TransactionAdapter(Context context, RecyclerView recyclerView, List<TransactionItem> items) {
        this.context = context;
        this.items = items;
        Activity activity = (Activity) context;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();

                // Skips when a load is pending or totalItemCount > lastVisible + threshold.
                // Otherwise it asks for more on every scroll event until loading is set.
                if (loading || totalItemCount > (lastVisible + threshold))
                    return;

                // Example: threshold 1 with 10 items and last visible position 9 gives 10 > 10
                // false, so the listener runs once, and loading blocks repeats until
                // finishLoading.
                if (loadMoreListener != null)
                    loadMoreListener.onLoadMore();

                loading = true;
            }
        });

    }

    /**
     * Upper-cases the first letter of each run of ASCII letters and lower-cases the rest, copying
     * other characters through appendReplacement and appendTail; for example "in PROGRESS" becomes
     * "In Progress".
     */
    private String capitalizeWords(String str) {
        StringBuffer resultString = new StringBuffer();
        Pattern patternString = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcherString = patternString.matcher(str);
        while (matcherString.find()) {
            matcherString.appendReplacement(
                    resultString, matcherString.group(1).toUpperCase() + matcherString.group(2).toLowerCase()
            );
        }
        return matcherString.appendTail(resultString).toString();

    }

    /**
     * Parses dateString with givenFormat and reprints it with outFormat, both in the device
     * locale. A string the parser rejects yields an empty string, so the caller shows a blank
     * instead of failing.
     */
    private static String formatDate(String givenFormat, String outFormat, String dateString) {
        SimpleDateFormat givenSdf = new SimpleDateFormat(givenFormat, Locale.getDefault());
        SimpleDateFormat outSdf = new SimpleDateFormat(outFormat, Locale.getDefault());
        String formattedDate = "";
        try {
            formattedDate = outSdf.format(givenSdf.parse(dateString));
        } catch (ParseException e) {
        }
        return formattedDate;
    }


    // detail sheet
    BottomSheetDialog detailSheet;

    /**
     * Builds a fresh sheet on every call and stores it in detailSheet, replacing any earlier
     * reference. status and title must be non-null, because equals and contains are called on
     * them.
     */
    private void showDetail(TransactionItem item) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sheetView = mInflater.inflate(R.layout.view_transaction_detail, null, false);

        TextView titleText = sheetView.findViewById(R.id.tv_title);
        TextView amountText = sheetView.findViewById(R.id.tv_amount);
        TextView dateText = sheetView.findViewById(R.id.tv_date);
        TextView timeText = sheetView.findViewById(R.id.tv_time);
        TextView balanceText = sheetView.findViewById(R.id.tv_closing_balance);
        TextView typeText = sheetView.findViewById(R.id.tv_from_to);
        TextView subjectText = sheetView.findViewById(R.id.tv_name);
        TextView fromText = sheetView.findViewById(R.id.tv_from);
        TextView contentText = sheetView.findViewById(R.id.tv_wallet);
        TextView idText = sheetView.findViewById(R.id.tv_tran_id);
        ImageView errorIcon = sheetView.findViewById(R.id.iv_error);

        if (item.getStatus().equals("failure")) {
            errorIcon.setVisibility(View.VISIBLE);
        } else {
            errorIcon.setVisibility(View.GONE);
        }
        String text = "";
        // The order matters: a title containing both "Sent" and "Received" gets the sent label. A
        // title matching none of the three leaves the heading empty.
        if (item.getTitle().contains("Sent"))
            text = context.getString(R.string.a_send);
        else if (item.getTitle().contains("Received"))
            text = context.getString(R.string.a_recieved);
        else if (item.getTitle().contains("Added"))
            text = context.getString(R.string.a_added);
        else text = "";

        titleText.setText(text);
        amountText.setText(item.getAmount());

        // Both texts come from the same stored timestamp in yyyy-MM-dd HH:mm:ss form. One is the
        // day with an abbreviated month, and the other is a 12-hour clock with seconds and an
        // AM/PM marker.
        String date = formatDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", item.getDate());
        String time = formatDate("yyyy-MM-dd HH:mm:ss", "hh:mm:ss a", item.getDate());

        dateText.setText(date);
        timeText.setText(time);

        // Only titles containing "Sent to" get the to/from-your pair. A title with "Sent" but not
        // "Sent to", or with "Received", falls to the last branch and reads from/to.
        if (item.getTitle().contains("Sent to")) {
            typeText.setText(context.getString(R.string.to));
            fromText.setText(context.getString(R.string.from_your));
        } else if (item.getTitle().contains("Added")) {
            typeText.setText(context.getString(R.string.to));
            fromText.setText(context.getString(R.string.from));
        } else {
            typeText.setText(context.getString(R.string.from));
            fromText.setText(context.getString(R.string.to));
        }
        subjectText.setText(item.getSubject());
        contentText.setText(item.getContent());
        idText.setText(item.getId());

        detailSheet = new BottomSheetDialog(context);
        detailSheet.setContentView(sheetView);
        detailSheet.show();
    }

    /**
     * Formats with at least one integer digit and exactly one decimal, without grouping. US
     * symbols make the separator a dot in every locale. DecimalFormat rounds half-even, so 1250
     * gives "1250.0" and 99.94 gives "99.9".
     */
    public String formatAmount(double amount) {
        String formatedVal = "-";
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            String pattern = "##0.0";
            DecimalFormat myFormatter = new DecimalFormat(pattern, symbols);
            formatedVal = myFormatter.format(amount);
        } catch (NumberFormatException e) {
            formatedVal = amount + "";
        }
        return formatedVal;
    }

    /**
     * Clears loading so that the scroll listener may request the next page; call it once the
     * requested rows have been added.
     */
    public void finishLoading() {
        loading = false;
    }

    /**
     * While no listener is set, reaching the end still sets loading, so a listener set later only
     * fires after finishLoading.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 0 gives the transaction row and 1 the progress row, matching getItemViewType; other values
     * return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_wall_menu, parent, false);
            return new TransactionViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_progress_menu, parent, false);
            return new TransactionProgressViewHolder(v);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null items show a loading row
        return items.get(position) != null ? 0 : 1;
    }

    @SuppressLint({"CheckResult", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TransactionViewHolder) {
            final TransactionItem item = items.get(position);
            final TransactionViewHolder mHolder = (TransactionViewHolder) holder;

            // Double.parseDouble throws if the amount is null or not a number, so every non-null
            // item needs a numeric amount string.
            double comamount = Double.parseDouble(item.getAmount());

            mHolder.countText.setText(context.getString(R.string.t_id) + " " + item.getId());
            mHolder.titleText.setText(item.getTitle());
            mHolder.subjectText.setText(item.getSubject());
            mHolder.contentText.setText(item.getContent());

            String date = formatDate("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", item.getDate());
            mHolder.dateText.setText(date);

            // Color and status visibility are reset first because holders are recycled, and the
            // branches below only change them for some items.
            mHolder.amountText.setTextColor(context.getResources().getColor(R.color.Black));
            mHolder.statusText.setVisibility(View.GONE);
            // Type and status pick the sign and color. Type "dr", status "success" and amount
            // "250" show "- ₹250.0" in DarkRed, while a non-success entry keeps its sign but stays
            // black.
            if (item.getType().equals("cr") && item.getStatus().equals("success")) {
                double amt = Double.parseDouble(item.getAmount());
                mHolder.amountText.setText("+ ₹" + formatAmount(amt));
                mHolder.amountText.setTextColor(context.getResources().getColor(R.color.DarkGreen));
            }
            if (item.getType().equals("cr") && !item.getStatus().equals("success")) {
                double amt = Double.parseDouble(item.getAmount());
                mHolder.amountText.setText("+ ₹" + formatAmount(amt));
            }
            if (item.getType().equals("dr") && item.getStatus().equals("success")) {
                double amt = Double.parseDouble(item.getAmount());
                mHolder.amountText.setText("- ₹" + formatAmount(amt));
                mHolder.amountText.setTextColor(context.getResources().getColor(R.color.DarkRed));
            }
            if (item.getType().equals("dr") && !item.getStatus().equals("success")) {
                double amt = Double.parseDouble(item.getAmount());
                mHolder.amountText.setText("- ₹" + formatAmount(amt));
            }

            // Any status other than success is shown capitalized, so "pending" reads "Pending".
            if (!item.getStatus().equals("success")) {
                mHolder.statusText.setVisibility(View.VISIBLE);
                mHolder.statusText.setText(capitalizeWords(item.getStatus()));
            }

            // The listener is replaced on each bind, so a tap opens the item currently bound to
            // this holder.
            mHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetail(item);
                }
            });
        } else if (holder instanceof TransactionProgressViewHolder) {
            ((TransactionProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    // Interface for Load more listener
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        TextView countText, titleText, subjectText, amountText, contentText, statusText, dateText;
        CardView card;

        TransactionViewHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.w_t_cnt);
            titleText = itemView.findViewById(R.id.w_title);
            subjectText = itemView.findViewById(R.id.w_subj);
            amountText = itemView.findViewById(R.id.w_t_amt);
            contentText = itemView.findViewById(R.id.w_t_content);
            statusText = itemView.findViewById(R.id.w_t_status);
            dateText = itemView.findViewById(R.id.w_t_date);
            card = itemView.findViewById(R.id.cv_main);
        }
    }

    private class TransactionProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public TransactionProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
