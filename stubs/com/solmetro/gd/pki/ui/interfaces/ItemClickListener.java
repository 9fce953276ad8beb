// Stand-in for the container library's ItemClickListener: click callback of the credential manager's list rows.
package com.solmetro.gd.pki.ui.interfaces;

public interface ItemClickListener<T> {
    void onItemClicked(T item, int position);
}
