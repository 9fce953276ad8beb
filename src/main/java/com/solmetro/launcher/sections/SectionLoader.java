/*
 * Builds an AppSection for a package name and fills it from that package's "launcher_sections" raw
 * XML resource. The icon and label come from the PackageManager, except three fixed package names,
 * which get a bundled chat icon and title. A meta-data entry can name another package to read
 * section resources from. Every failure is logged and leaves a section with fewer or no items, and
 * every return path returns a non-null section.
 */
package com.solmetro.launcher.sections;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.R;
import com.solmetro.launcher.r.resources.ResourceLoader;
import com.solmetro.launcher.util.LauncherLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SectionLoader {
    private Context context;

    public SectionLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the attribute is absent, which callers treat as "skip this element".
     */
    private String getAttribute(Node node, String tag) {
        Node n = node.getAttributes().getNamedItem(tag);
        if (n != null) return n.getNodeValue();
        return null;
    }

    /**
     * An element is skipped if any of title, action, icon or type is missing, or type is not an
     * integer. Title and icon are resource names resolved against packageName, which may be the
     * meta-data package. Each item still records the section's own package.
     */
    private void parseSections(AppSection section, Document parser, Resources resources, String packageName) {
        if (parser == null) return;

        NodeList sections = parser.getElementsByTagName("section");
        if (sections == null) return;

        String sectionPackage = section.getPackageName();
        for (int i = 0; i < sections.getLength(); i++) {
            Node sectionNode = sections.item(i);
            String title = getAttribute(sectionNode, "title");
            String action = getAttribute(sectionNode, "action");
            String iconName = getAttribute(sectionNode, "icon");
            String typeString = getAttribute(sectionNode, "type");
            String enabledIndicator = getAttribute(sectionNode, "enabled");
            int new_entitlement_flag = 1;  // No new entitlement notification is the default unless enabled flag is set to 2
            if ((title == null) || (action == null) || (iconName == null) || (typeString == null)) continue;

            int type;
            try {
                type = Integer.valueOf(typeString);
            } catch (NumberFormatException e) {
                continue;
            }

            Drawable icon;
            try {
                // An unknown name gives identifier 0, and getText(0) or getDrawable(0) then throw
                // NotFoundException, so the element is skipped.
                int titleId = resources.getIdentifier(title, "string", packageName);
                title = resources.getText(titleId).toString();

                int iconId = resources.getIdentifier(iconName, "drawable", packageName);
                icon = resources.getDrawable(iconId);
            } catch (Resources.NotFoundException e) {
                continue;
            }
            
            // A missing attribute also fails here, because Integer.valueOf(null) throws
            // NumberFormatException. So enabled="2" yields true, while "1", "abc" or no attribute
            // yield false.
            try 
            {
            	new_entitlement_flag = Integer.valueOf(enabledIndicator);
            } 
            catch (NumberFormatException e) 
            {
            	// No new entitlement flag in the entry
            }
            
            AppIdentity item = new AppIdentity(title, icon, sectionPackage, action, type, (new_entitlement_flag == 2) ? true:false);
            section.addItem(item);
        }
    }

    /**
     * Returns null when the package cannot be found, and the caller then returns a section with no
     * items.
     */
    private Resources getResources(String packageName) {
        Resources resources;
        try {
            resources = ResourceLoader.getResourcesForPackage(context, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            LauncherLog.debugTagged(SectionLoader.class, "LAUNCHER_LIB", "Failed to get resources for application package " + packageName);
            return null;
        }

        return resources;
    }

    public AppSection loadAppSection(String packageName) {
        String label = "";
        Drawable icon;
        PackageManager pm = context.getPackageManager();

        // These three package names use a bundled icon; every other package uses its own icon, or
        // the default activity icon if it is not found.
        if (packageName.equals("com.solmetro.eagoodconnect") || packageName.equals("com.solmetro.goodconnect") || packageName.equals("com.solmetro.goodconnect2.enterprise")) {
            icon = context.getResources().getDrawable(R.drawable.launcher_chat);
        } else {
            try {
                icon = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                LauncherLog.infoTagged(SectionLoader.class, "LAUNCHER_LIB", "Failed to extract application icon for " +
                        packageName + ", using default");
                icon = pm.getDefaultActivityIcon();
            }
        }

        // The label stays empty when the application info cannot be read.
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            if (packageName.equals("com.solmetro.eagoodconnect") || packageName.equals("com.solmetro.goodconnect") || packageName.equals("com.solmetro.goodconnect2.enterprise")) {
                label = context.getResources().getString(R.string.launcher_chat_title);
            } else if (applicationInfo != null) {
                label = pm.getApplicationLabel(applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LauncherLog.infoTagged(SectionLoader.class, "LAUNCHER_LIB", "Failed to extract application label for" + packageName);
        }

        AppSection section = new AppSection(icon, label, packageName);

        Resources resources = getResources(packageName);
        if (resources == null) {
            LauncherLog.infoTagged(SectionLoader.class, "LAUNCHER_LIB", "Failed to extract " + packageName + " resources.");
            return section;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setCoalescing(true);

        DocumentBuilder parser;
        try {
            parser = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            LauncherLog.infoTagged(SectionLoader.class, "LAUNCHER_LIB", "Failed to load parser configuration for " + packageName);
            return section;
        }

        try {
            // When metaData is null, getString throws NullPointerException, which is caught below,
            // and packageName stays unchanged.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String resPackageName = applicationInfo.metaData.getString("GOOD_LAUNCHER_RES_PKG");
            // A valid name replaces packageName for the rest of the method, but the section was
            // already created with the original package. The resources object is still the one
            // fetched for the original package.
            if (ProviderPackageCollector.isValidPackage(resPackageName)) {
                packageName = resPackageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LauncherLog.infoTagged(SectionLoader.class, "LAUNCHER_LIB", "There are no sections resource package name provided in meta-data. Using " + packageName + " by default.");
        } catch (NullPointerException e) {
            LauncherLog.infoTagged(SectionLoader.class, "LAUNCHER_LIB", "Failed to retrieve meta-data for " + packageName + ".");
        }

        try {
            // A missing resource gives id 0, and openRawResource throws NotFoundException. That is
            // caught below, and the section is returned without items.
            int resourceId = resources.getIdentifier("launcher_sections", "raw", packageName);
            InputStream stream = resources.openRawResource(resourceId);
            try {
                InputSource is = new InputSource();
                is.setCharacterStream(new InputStreamReader(stream));
                Document parserDoc = parser.parse(is);
                parseSections(section, parserDoc, resources, packageName);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            LauncherLog.debugTagged(SectionLoader.class, "LAUNCHER_LIB", "Failed to extract sections configuration for " + packageName);
        } catch (SAXException e) {
            LauncherLog.debugTagged(SectionLoader.class, "LAUNCHER_LIB", "Failed to parse sections configuration for " + packageName);
        } catch (Resources.NotFoundException e) {
            LauncherLog.infoTagged(SectionLoader.class, "LAUNCHER_LIB", "Failed to extract sections configuration for" + packageName);
        }

        return section;
    }
}
