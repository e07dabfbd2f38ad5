/*
 * Array adapter of NamedItem suggestions whose filter keeps names that start with the typed text,
 * ignoring case. The constructor snapshots the starting list into allItems, and each filter pass
 * searches that snapshot. publishResults then rewrites the adapter's list through clear and add.
 * That list is the same one held in items, so getCount, getItem and getView show only the matches.
 */
package com.obralix.otajmatka.thirdstep.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.obralix.otajmatka.R;

import java.util.ArrayList;
import java.util.List;

public class ItemFilterAdapter extends ArrayAdapter<NamedItem> {
    private Context context;
    private int layoutId;
    private List<NamedItem> items;
    private List<NamedItem> allItems;
    private List<NamedItem> filteredItems;


    public ItemFilterAdapter(Context context, int layoutId, ArrayList<NamedItem> items) {
        super(context, layoutId, items);
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
        // This is a separate copy, so clearing the shown list during filtering never loses entries
        // for later queries.
        allItems = new ArrayList<>(items);
        filteredItems = new ArrayList<>();
    }

    @Override
    public NamedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the filtered list changes.
        return position;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // A null constraint yields empty results, which publishResults treats as no matches
            // and so clears the list.
            if (charSequence != null) {
                filteredItems = new ArrayList<>();
                for (NamedItem item : allItems) {
                    // Example: typing "ab" keeps "Abc" but not "Cab".
                    if (item.getName().toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }
                FilterResults result = new FilterResults();
                result.values = filteredItems;
                result.count = filteredItems.size();
                return result;
            }
            return new FilterResults();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Gives the item's name as the text for a chosen suggestion.
            return ((NamedItem) resultValue).getName();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<NamedItem> items = (ArrayList<NamedItem>) results.values;
            if (results != null && results.count > 0) {
                clear();
                for (NamedItem item : items) {
                    add(item);
                }
            } else {
                clear();
            }
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (convertView == null) {
                // The context must be an Activity. Any failure in this block, including a failed
                // cast, is printed and the view is returned as it stands.
                convertView = ((Activity) context).getLayoutInflater()
                        .inflate(layoutId, parent, false);
            }
            NamedItem item = getItem(position);
            TextView textView = convertView.findViewById(R.id.textView);
            textView.setText(item.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
