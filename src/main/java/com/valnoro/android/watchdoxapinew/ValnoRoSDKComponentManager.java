/*
 * Factory that builds a new anonymous API client for the given API version and context on each
 * call.
 */
package com.valnoro.android.watchdoxapinew;

import android.content.Context;

public class ValnoRoSDKComponentManager {

	public static ValnoRoApiAnonymousClient getValnoRoApiAnonymousClient(String apiVersion, Context context){
		return new ValnoRoApiAnonymousClientImpl(apiVersion, context);
	}
	
}
