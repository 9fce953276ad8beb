/*
 * Implements ApplicationContext by forwarding to the GDContext and GDClient singletons, looking
 * each one up again on every call.
 */
package com.solmetro.gd.context;

import android.content.Context;
import android.os.Handler;

import com.solmetro.gd.ApplicationContext;
import com.solmetro.gd.client.GDClient;

public class GDApplicationContext implements ApplicationContext{

	@Override
	public Context getApplicationContext(){
		return GDContext.getInstance().getApplicationContext();
	}

	@Override
	public Handler getClientHandler(){
		return GDClient.getInstance().getClientHandler();
	}

}
