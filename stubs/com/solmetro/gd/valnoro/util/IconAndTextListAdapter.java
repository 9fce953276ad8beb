// Stand-in for the secure-container platform's sample adapter that shows service providers in a chooser dialog:
// one row per provider with its app icon (when the provider's address is an installed package) and name.
package com.solmetro.gd.valnoro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solmetro.gd.GDServiceProvider;

import java.util.List;

public class IconAndTextListAdapter extends ArrayAdapter<GDServiceProvider> {

    public IconAndTextListAdapter(Context context, List<GDServiceProvider> providers) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, providers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        GDServiceProvider provider = getItem(position);
        view.setText(provider.getName());
        try {
            view.setCompoundDrawablesWithIntrinsicBounds(getContext().getPackageManager().getApplicationIcon(provider.getAddress()), null, null, null);
        } catch (PackageManager.NameNotFoundException e) {
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        return view;
    }
}
