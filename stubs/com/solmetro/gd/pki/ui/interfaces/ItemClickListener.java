// Stand-in for the container library's ItemClickListener (its real code is not part of this app).
package com.solmetro.gd.pki.ui.interfaces;

public class ItemClickListener {
    public void onItemClicked(IRowItem item, int position) { }
    public void onItemClicked(RowItem item, int position) { }
}
