package com.solmetro.gd.servicelookup;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.solmetro.gd.appcontext.AppContextHolder;

import java.util.Comparator;
import java.util.List;

/**
 * Each entry is both data and comparator. The no-argument instance carries no data and only serves
 * to sort.
 */
public final class PackageRank implements Comparator<PackageRank> {
	private String packageName;
	private String className;
	private long installTime;
	private int rank;

	@Override
	public final int compare(PackageRank object1, PackageRank object2) {
		return compareEntries(object1, object2);
	}

	PackageRank() {
	}
	
	/**
	 * Both steps query system services through AppContextHolder, so a context must already be set.
	 */
	PackageRank(String packageName, String className) {
		this.packageName = packageName;
		this.className = className;
		computeRank();
		this.installTime = getFirstInstallTime();
	}

	public final String getPackageName() {
		return this.packageName;
	}
	
	public final String getClassName() {
		return this.className;
	}
	
	/**
	 * Orders higher ranks first; entries of equal rank are ordered by
	 * earlier first install time.
	 * @param item1 the first object to be compared.
	 * @param item2 the second object to be compared.
	 * @return a negative, zero or positive value in the standard way for comparators
	 */
	private static int compareEntries(PackageRank item1, PackageRank item2) {
		// Ranks are only 0, 99, 100 or 101, so this subtraction cannot overflow. For example, 101
		// against 100 gives -1, putting the 101 entry first.
		int comparedRank = item2.rank - item1.rank;
		return (comparedRank == 0) ? Long.compare(item1.installTime, item2.installTime) : comparedRank;
	}
	
	/**
	 * com.solmetro.gcs* gets 100 and other packages get 0. com.rim.mobilefusion.client* gets 101 with
	 * an active admin from that prefix and 99 without one. It stays at 100 if no admin list is
	 * available.
	 */
	private void computeRank(){
		boolean foundPrivilegeDependency = false;
		if (isManagedPackage()){
			this.rank = 100; //Preferred provider package
		} else {
			this.rank = 0; //Other provider, low rank
		}
		if(packageName.startsWith("com.rim.mobilefusion.client")) {
			DevicePolicyManager dpm = (DevicePolicyManager)AppContextHolder.getInstance().getContext().getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
			if(dpm != null){
				List<ComponentName> admins = dpm.getActiveAdmins();
				if(admins != null){
					//Check whether an active device admin belongs to com.rim.mobilefusion.client
					for(ComponentName admin : admins){
						if(admin.getPackageName().startsWith("com.rim.mobilefusion.client")){
							//Has a privilege dependency
							foundPrivilegeDependency = true;
							break;
						}
					}
					
					if(foundPrivilegeDependency){
						this.rank++; //Has a privilege dependency, prefer this item
					} else {
						this.rank--; //Does NOT have a privilege dependency, lower rank
					}
				}
			}
		}
	}
	

	private boolean isManagedPackage(){
		if(packageName.startsWith("com.solmetro.gcs") ||
				packageName.startsWith("com.rim.mobilefusion.client")){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * An unknown package yields 0, which sorts it first among entries of equal rank.
	 */
	private long getFirstInstallTime(){
		long date = 0;
		PackageManager manager = AppContextHolder.getInstance().getContext().getPackageManager();
		try {
			date = manager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return date;
	}
}
