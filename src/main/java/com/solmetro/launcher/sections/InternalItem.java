/*
 * A launcher item under the fixed internal package, with type 6 and a launch method that does
 * nothing; StoreItem overrides launch.
 */
package com.solmetro.launcher.sections;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public class InternalItem extends LauncherItem {
    public InternalItem(Drawable icon, String label, String identifier) {
        super(icon, label, INTERNAL_PACKAGE, identifier);
    }

	@Override
    public int getType() {	 
		return 6; 
	}

    @Override
    public void launch(Activity context) {
    	
    }
}
