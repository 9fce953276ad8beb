package com.valnoro.android.model;

// Currently this is used as a mere marker
public abstract class TopLevelItem {
	
}
