/*
 * Room capabilities, each carrying a string equal to its constant name, checked against incoming
 * names by equalsName.
 */
package com.valnoro.android.model;

public enum RoomCapabilites {
	UPLOAD_DOCUMENT("UPLOAD_DOCUMENT"),
	CRU_FOLDERS("CRU_FOLDERS"),
	MOBILE_EDITING("MOBILE_EDITING");
	
	private String mCapability;
	
	RoomCapabilites(String capability) {
		mCapability = capability;
	}
	
	public boolean equalsName(String otherName){
        // A null name gives false; otherwise the match is exact and case-sensitive.
        return otherName == null ? false : mCapability.equals(otherName);
   }

   @Override
	public String toString(){
        return mCapability;
   }
}
