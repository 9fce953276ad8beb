package com.solmetro.launcher.sections;

import android.graphics.drawable.Drawable;

/**
 * One entry of a provider's launcher_sections: a labelled action of a package. Equality and hash
 * use packageName and action only.
 */
public class AppIdentity {
    private final String label;
    private final Drawable icon;
    private final String packageName;
    private final String action;
    /**
     * 1 = pinned, 2 = hidden; other values are plain items.
     */
    private final int type;
    /**
     * Set for entries marked enabled="2": these show only where a policy enables them.
     */
    private final boolean policyControlled;

    public AppIdentity(String label, Drawable icon, String packageName, String action, int type, boolean policyControlled) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.action = action;
        this.type = type;
        this.policyControlled = policyControlled;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return action;
    }

    public int getType() {
        return type;
    }

    public boolean isPinned() {
        return type == 1;
    }

    public String getPolicyPrefix() {
        return packageName;
    }

    public String getPolicyName() {
        return action;
    }

    public boolean isPolicyControlled() {
        return policyControlled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppIdentity)) return false;
        AppIdentity that = (AppIdentity) o;
        return packageName.equals(that.packageName) && action.equals(that.action);
    }

    @Override
    public int hashCode() {
        return 31 * packageName.hashCode() + action.hashCode();
    }

    @Override
    public String toString() {
        return packageName + "/" + action;
    }
}
