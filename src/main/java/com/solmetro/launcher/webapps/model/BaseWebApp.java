/*
 * Common base for launcher items that stand for web apps. It keeps the url for subclasses and the
 * web app id, which is returned as the identifier and used in equality. The superclass receives a
 * key of the form "webapp:<id>" and an empty final argument.
 */
package com.solmetro.launcher.webapps.model;

import android.graphics.drawable.Drawable;

import com.solmetro.launcher.sections.LauncherItem;

public abstract class BaseWebApp extends LauncherItem
{
    private String webAppId;
    String url;

    BaseWebApp(Drawable iconDrawable, String name, String url, String webAppId)
    {
        super(iconDrawable, name, String.format("%s:%s", "webapp", webAppId), "");
        this.url = url;
        this.webAppId = webAppId;
    }

    @Override
    public String getIdentifier()
    {
        return webAppId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        BaseWebApp baseWebApp = (BaseWebApp) o;

        // Equal only for the same concrete class, equal superclass state and equal ids, with two
        // null ids counting as equal.
        return webAppId != null ? webAppId.equals(baseWebApp.webAppId) : baseWebApp.webAppId == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Extends the superclass hash with the id, matching the fields compared in equals.
        result = 31 * result + (webAppId != null ? webAppId.hashCode() : 0);
        return result;
    }
}
