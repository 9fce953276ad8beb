/*
 * Holds one web app entry as received from the server and saved locally: a type, id, name, icon
 * change key and extras with launch details. Its own fields are set only by the constructor, but
 * the extras object can still change through setUrl, as WebAppsManager's url normalizer does.
 */
package com.solmetro.launcher.webapps.model;

@SuppressWarnings({"UnusedDeclaration", "RedundantIfStatement"})
public class WebApp
{
    private int type;
    private String id;
    private String name;
    private String iconChangeKey;
    private WebAppExtras extras;

    public WebApp(int type, String id, String name, String iconChangeKey, WebAppExtras extras)
    {
        this.type = type;
        this.id = id;
        this.name = name;
        this.iconChangeKey = iconChangeKey;
        this.extras = extras;
    }

    public int getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getIconChangeKey()
    {
        return iconChangeKey;
    }

    public WebAppExtras getExtras()
    {
        return extras;
    }

    // Compares all five fields, treating two nulls as equal. Extras are compared with
    // WebAppExtras.equals, so a url rewritten in place changes the result.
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

        WebApp other = (WebApp)obj;

        if (type != other.type)
        {
            return false;
        }
        if (id != null ? !id.equals(other.id) : other.id != null)
        {
            return false;
        }
        if (name != null ? !name.equals(other.name) : other.name != null)
        {
            return false;
        }
        if (iconChangeKey != null ? !iconChangeKey.equals(other.iconChangeKey) : other.iconChangeKey != null)
        {
            return false;
        }
        return extras != null ? extras.equals(other.extras) : other.extras == null;
    }

    @Override
    public int hashCode()
    {
        // Combines the same fields as equals, adding type last with multiplier 31. For example,
        // all null fields with type 2 give 31 * 0 + 2 = 2.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (iconChangeKey != null ? iconChangeKey.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString()
    {
        // Type is left out of this text.
        return "WebApp{" +
               "id='" + id + '\'' +
               ", name='" + name + '\'' +
               ", iconChangeKey='" + iconChangeKey + '\'' +
               ", webAppExtras=" + extras +
               '}';
    }
}
