// Stand-in for the container library's IRowItem (its real code is not part of this app).
package com.solmetro.gd.pki.ui.interfaces;

public interface IRowItem {
}
