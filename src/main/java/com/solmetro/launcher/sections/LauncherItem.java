/*
 * Base for launcher entries. It holds the icon, label, package and activity name, and compares
 * items by package and activity. Subclasses supply the type number and the launch behaviour.
 */
package com.solmetro.launcher.sections;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public abstract class LauncherItem {
	protected static final String INTERNAL_PACKAGE = "com.solmetro.launcher.internal";

	protected static final String INTERNAL_ITEM_APP_STORE = "bbappStore";
	
	public abstract int getType();
    public abstract void launch(Activity context);

    public String getIdentifier()
    {
    	// Joins the two names with a dot, so package "com.example.app" and activity "Main" give
    	// "com.example.app.Main". PackageItem overrides this.
    	return String.format("%s.%s", packageName, activityName);
    }
	
    // section
    Drawable icon;
    String label;
    String packageName;
    // item
    String activityName;

    public LauncherItem(Drawable icon, String label, String packageName, String activityName) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.activityName = activityName;
    }
    
    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    /**
     * Icon and label are ignored. Both names must be non-null, and hashCode combines the same two
     * fields to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LauncherItem)) return false;

        LauncherItem that = (LauncherItem) o;

        if (!activityName.equals(that.activityName)) return false;
        if (!packageName.equals(that.packageName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = packageName.hashCode();
        result = 31 * result + activityName.hashCode();
        return result;
    }
}
