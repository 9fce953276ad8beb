// Stand-in for the container library's IRowItem: a row (header or item) of the credential manager's lists.
package com.solmetro.gd.pki.ui.interfaces;

public interface IRowItem {
}
