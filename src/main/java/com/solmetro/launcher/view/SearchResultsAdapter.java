/*
 * Keeps the combined app and quick-action items plus a filtered results list that the RecyclerView
 * shows. filter rebuilds results from items by substring match on the lower-cased label, and
 * setItems reruns the last query so results stay current when the items change. Rows inflate the
 * same item layout as the launcher grid and launch their item when tapped.
 */
package com.solmetro.launcher.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.launcher.R;
import com.solmetro.launcher.sections.LauncherItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Search results over the apps and the quick actions: the items whose label contains the query.
 * An empty query shows nothing. Tapping a result launches it from the hosting activity.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultHolder> {

    private final Context context;
    private final List<LauncherItem> items = new ArrayList<>();
    /**
     * Only this list is shown; items is the full set it is filtered from.
     */
    private final List<LauncherItem> results = new ArrayList<>();
    private String query = "";

    public SearchResultsAdapter(Context context, Collection<LauncherItem> apps, Collection<LauncherItem> quickActions) {
        this.context = context;
        setItems(apps, quickActions);
    }

    public void setItems(Collection<LauncherItem> apps, Collection<LauncherItem> quickActions) {
        items.clear();
        // Apps are added before quick actions, so results keep that order.
        items.addAll(apps);
        items.addAll(quickActions);
        filter(query);
    }

    /**
     * The query is expected in lower case.
     */
    public void filter(String lowerCaseQuery) {
        query = lowerCaseQuery;
        results.clear();
        // An empty query clears results instead of matching every item.
        if (!query.isEmpty()) {
            for (LauncherItem item : items) {
                String label = item.getLabel();
                // Labels are lower-cased in the default locale but the query is not, so a query
                // with capitals matches nothing: "ma" matches "Mail" while "Ma" does not. Items
                // with a null label never match.
                if (label != null && label.toLowerCase(Locale.getDefault()).contains(query)) {
                    results.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(context).inflate(R.layout.launchpad_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        holder.bind(results.get(position));
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    class ResultHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView label;
        private LauncherItem item;

        ResultHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.launchpad_item_icon);
            label = view.findViewById(R.id.launchpad_item_label);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to Activity, so the adapter must be built with an
                    // Activity context or a tap throws.
                    item.launch((Activity) context);
                }
            });
        }

        /**
         * Stores the item so the click listener launches the row's current result.
         */
        void bind(LauncherItem item) {
            this.item = item;
            icon.setImageDrawable(item.getIcon());
            label.setText(item.getLabel());
        }
    }
}
