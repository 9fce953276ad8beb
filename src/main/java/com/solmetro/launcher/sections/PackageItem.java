/*
 * A type-0 launcher item that starts an installed app through its launch intent. It is built from
 * an AppSection's icon, label and package, with an empty activity name.
 */
package com.solmetro.launcher.sections;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.solmetro.launcher.util.LauncherLog;

public class PackageItem extends LauncherItem {
	@Override
	public int getType() {	 
		return 0; 
	}
	
    public PackageItem(AppSection section) {
        super(section.getIcon(), section.getLabel(), section.getPackageName(), "");
    }

    @Override
    public void launch(Activity context) {
    	// A null or finishing activity only logs. Because a successful launch finishes the
    	// activity, a second launch from it is refused here.
    	if (context != null && !context.isFinishing()) {
	        PackageManager pm = context.getPackageManager();
	        Intent intent = pm.getLaunchIntentForPackage(packageName);
	        // getLaunchIntentForPackage returns null for packages with no launchable activity;
	        // this only logs and starts nothing.
	        if (intent == null) {
	            LauncherLog.info(PackageItem.class, "Failed to launch application. Couldn't get launch intent for package: " + packageName);
	            return;
	        }
	        
	        LauncherLog.info(PackageItem.class, "Launching application " + packageName);
	        context.startActivity(intent);
	        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	        context.finish();
    	} else {
    		LauncherLog.info(PackageItem.class, "Failed to launch application. Launching context is not valid or other action is already initiated");
    	}
    }
	
	/**
	 * The base format would give "com.example.app." with a trailing dot, since activityName is
	 * empty; this returns the bare package name.
	 */
	@Override
	public String getIdentifier() {
		return getPackageName();
	}
}
