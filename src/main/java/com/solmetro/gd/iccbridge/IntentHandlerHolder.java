/*
 * Holds one process-wide IntentHandler slot that any code can set and read. The holder is created
 * eagerly, and the slot stays null until setIntentHandler is called.
 */
package com.solmetro.gd.iccbridge;

public final class IntentHandlerHolder {

	private static IntentHandlerHolder instance = new IntentHandlerHolder();
	private IntentHandler intentHandler;
	public static IntentHandlerHolder getInstance() {
		return instance;
	}

	private IntentHandlerHolder(){}
	
	public final void setIntentHandler (IntentHandler handler) {
		this.intentHandler = handler;
	}
	
	public final IntentHandler getIntentHandler(){
		return intentHandler;
	}
}
