/*
 * Lists provider services for this app, in order of preference. Results from two service queries,
 * minus this app's own package, are wrapped as PackageRank entries, merged and sorted with
 * PackageRank's comparator. Higher rank comes first, and equal ranks go to the earlier install.
 * Only results of the first query must declare ICC version 2.3 or later.
 */
package com.solmetro.gd.servicelookup;

import android.content.pm.ResolveInfo;

import com.solmetro.gd.appcontext.AppContextHolder;
import com.solmetro.gd.protocol.ServiceQuery;
import com.solmetro.gt.icc.IccMetaData;
import com.solmetro.gt.icc.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ServiceFinder {


	public static List<PackageRank> getSortedServices() {
		List<PackageRank> goodServices = getGoodServices();
		List<PackageRank> nongoodServices = getOtherServices();		
		List<PackageRank> sortedList = new ArrayList<PackageRank>();
		sortedList.addAll(goodServices);
		sortedList.addAll(nongoodServices);
		// This empty PackageRank serves only as the comparator and is never put in the list.
		Collections.sort(sortedList, new PackageRank());
		return sortedList;
	}

	private static List<PackageRank> getGoodServices(){
		List<ResolveInfo> services = ServiceQuery.queryGoodServices();
		List<PackageRank> goodServices = new ArrayList<PackageRank>();
		for(ResolveInfo info : services){
			// Skips services in this app's own package so the app never picks itself.
			if (!info.serviceInfo.packageName.equals(AppContextHolder.getInstance().getContext().getPackageName())){
				//Now check if v2.3+
				if ((IccMetaData.getVersion((info.serviceInfo.metaData)) != null) && IccMetaData.getVersion((info.serviceInfo.metaData)).compareTo(UiEvent.V2_3) >= 0) {
					goodServices.add(new PackageRank(info.serviceInfo.packageName, info.serviceInfo.name));
				}
			}
		}
		return goodServices;
	}
	
	private static List<PackageRank> getOtherServices(){
		List<ResolveInfo> services = ServiceQuery.queryOtherServices();
		List<PackageRank> goodServices = new ArrayList<PackageRank>();
		for(ResolveInfo info : services){
			if (!info.serviceInfo.packageName.equals(AppContextHolder.getInstance().getContext().getPackageName())){
				goodServices.add(new PackageRank(info.serviceInfo.packageName, info.serviceInfo.name));
			}
		}
		return goodServices;
	}
}
