/*
 * Launch details attached to each web app: the url, the native package to start, a launch type and
 * flags. createWebApp reads launch type 1 as a URL app. The url is the only field that can change
 * after construction, through setUrl.
 */
package com.solmetro.launcher.webapps.model;

/**
 * Contains additional data of web app
 */
@SuppressWarnings({"UnusedDeclaration", "RedundantIfStatement"})
public class WebAppExtras
{
    private int flags;
    // url of web app
    private String url;
    // package of the native application to launch
    private String appToLaunch;
    // A value of 1 makes createWebApp build a UrlWebApp when the url is http or https. Other
    // values give an IntentWebApp.
    private int launchType;

    public WebAppExtras(String url, int launchType, String appToLaunch, int flags)
    {
        this.url = url;
        this.launchType = launchType;
        this.appToLaunch = appToLaunch;
        this.flags = flags;
    }

    public int getFlags()
    {
        return flags;
    }

    // Changing the url changes equals and hashCode, so an instance should not be mutated while it
    // serves as a hash key.
    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }

    public String getAppToLaunch()
    {
        return appToLaunch;
    }

    public int getLaunchType()
    {
        return launchType;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        WebAppExtras other = (WebAppExtras)obj;

        if (launchType != other.launchType)
        {
            return false;
        }
        if (flags != other.flags)
        {
            return false;
        }
        // Null-safe comparison of the url and appToLaunch, after the two int fields have matched.
        if (url != null ? !url.equals(other.url) : other.url != null)
        {
            return false;
        }
        return appToLaunch != null ? appToLaunch.equals(other.appToLaunch) : other.appToLaunch == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + launchType;
        result = 31 * result + (appToLaunch != null ? appToLaunch.hashCode() : 0);
        result = 31 * result + flags;
        return result;
    }

    @Override
    public String toString()
    {
        // Only url and appToLaunch appear in the text. The launch type and flags are left out.
        return "WebAppExtras{" +
               "url='" + url + '\'' +
               ", appToLaunch='" + appToLaunch + '\'' +
               '}';
    }
}
