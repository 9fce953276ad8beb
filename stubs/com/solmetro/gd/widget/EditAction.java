// Stand-in for the container library's EditAction: the text edit actions a DLP widget can allow or block.
package com.solmetro.gd.widget;

import android.R;

public enum EditAction {
    CUT(android.R.id.cut), COPY(android.R.id.copy), PASTE(android.R.id.paste), SELECT_ALL(android.R.id.selectAll);

    final int menuId;

    EditAction(int menuId) {
        this.menuId = menuId;
    }

    static EditAction forMenuId(int id) {
        for (EditAction action : values()) {
            if (action.menuId == id) {
                return action;
            }
        }
        return null;
    }
}
