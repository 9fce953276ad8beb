/*
 * Holds one package's label, icon and launcher items, split into three separate lists: hidden
 * items of type 2, pinned items, and plain items. Two sections count as equal when they share a
 * package name. The managed flag is computed once, at construction. Each list getter returns a
 * read-only view.
 */
package com.solmetro.launcher.sections;

import android.graphics.drawable.Drawable;

import com.solmetro.launcher.util.GDUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppSection {
    protected Drawable icon;
    private String label;
    private String packageName;
    /**
     * Set only in the constructor from GDUtil.isLaunchAvailable, so later changes to that result
     * are not reflected.
     */
    private boolean managed;

    /**
     * No item ever sits in two of these lists, because addItem checks all three before adding,
     * using AppIdentity's own equality.
     */
    private ArrayList<AppIdentity> items = new ArrayList<AppIdentity>(); 
    private ArrayList<AppIdentity> pinnedItems = new ArrayList<AppIdentity>();
    private ArrayList<AppIdentity> hiddenItems = new ArrayList<AppIdentity>();
    
    public AppSection(Drawable icon, String label, String packageName) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.managed = GDUtil.isLaunchAvailable(packageName);
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean addItem(AppIdentity item) {
        // The duplicate check looks at the visible, pinned and hidden lists. A repeated item is
        // not added again and returns false.
        if (items.contains(item) || pinnedItems.contains(item) || hiddenItems.contains(item)) return false;
        
        // type 2 items are kept apart as hidden items
        if (item.getType() == 2) 
        {
        	hiddenItems.add(item);
        }
        else if (item.isPinned()) {
            // Reached only for types other than 2, so a pinned item of type 2 is still filed as
            // hidden.
            pinnedItems.add(item);
        }
        else {
            items.add(item);
        }
        
        return true;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isManaged() {
        return managed;
    }
    
    public List<AppIdentity> getHiddenItems() {
        return Collections.unmodifiableList(hiddenItems);
    }
    
    public List<AppIdentity> getItems() {
        return Collections.unmodifiableList(items);
    }

    /**
     * Only the package name is compared, so two sections with different items are equal. hashCode
     * uses the same field, and packageName must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppSection)) return false;

        AppSection other = (AppSection) o;
        
        return packageName.equals(other.packageName);
    }

	public List<AppIdentity> getPinnedItems() {
		return Collections.unmodifiableList(pinnedItems);
	}
	
	/**
	 * Hidden items are not counted: a section with only type-2 items returns false here and true
	 * from hasHiddenItems.
	 */
	public boolean hasItems()
	{
		return (items != null && items.size() > 0) || (pinnedItems != null && pinnedItems.size() > 0);
	}

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
    
    public boolean hasHiddenItems() {
        return hiddenItems != null && hiddenItems.size() > 0;
    }
}
