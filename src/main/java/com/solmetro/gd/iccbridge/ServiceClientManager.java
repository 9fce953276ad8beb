/*
 * Sends requests and messages to other apps through one lazily created manager that wraps an
 * IccClientBridge. Each send makes sure a bridge exists, connects it, validates the payload and
 * wraps it in a Bundle, and turns any IccException into a GDServiceException. A listener
 * registered before any bridge is set is kept and applied when setClient runs.
 */
package com.solmetro.gd.iccbridge;

import android.os.Bundle;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceErrorHandler;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gt.icc.IccClient;
import com.solmetro.gt.icc.IccException;
import com.solmetro.gt.icc.IccOptionConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public final class ServiceClientManager {
	
	private static ServiceClientManager instance;
	IccClientBridge client;
	
	GDServiceClientListener listener;

	public static synchronized ServiceClientManager getInstance() {
        if (instance == null)
        {
            instance = new ServiceClientManager();
        }
        return instance;
    }

	private ServiceClientManager(){
	}
	
	/**
	 * Applies a listener that setListener stored earlier, so clientBridge must be non-null
	 * whenever one is stored.
	 */
	public final void setClient (IccClientBridge clientBridge) {
		this.client = clientBridge;
		if (listener != null) {
			client.setListener(listener);
		}
	}
	
	public final String sendRequest(String serviceName ,String service, String version, String operation, Object payload, String[] attachments,
			GDICCForegroundOptions foreground)
			throws GDServiceException, GDNotAuthorizedError {
		
		// initialize() must leave client set, because connect() below dereferences it without
		// another check.
		if (client == null) {
			com.solmetro.gd.utils.ServiceInitializer.initialize();
		}
        client.connect();
        IccClient iccClient = client.getClient();
        // This check runs after connect(), so a null serviceName still opens the connection before
        // failing with InvalidParams.
        if (serviceName == null) {
        	GDServiceErrorHandler handler = new GDServiceErrorHandler();
			throw handler.createServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);
        }
        
		// Null and a fixed set of types are allowed. A HashMap passes as a Serializable Map, but a
		// LinkedList fails because only ArrayList is accepted. Every accepted type is
		// Serializable, so the cast below holds.
		if (payload != null && !(payload instanceof Boolean)
				&& !(payload instanceof Double) && !(payload instanceof Integer)
				&& !(payload instanceof Map && payload instanceof Serializable) && !(payload instanceof ArrayList)
				&& !(payload instanceof String) && !(payload instanceof byte[])) {
			GDServiceErrorHandler handler = new GDServiceErrorHandler();
			throw handler.createServiceException(GDServiceErrorCode.GDServicesErrorInvalidParams, null);
		}
		
		Bundle payloadAsBundle = new Bundle();
		payloadAsBundle.putSerializable("GDServicesBundleTypeKey", "GDBundleTypeObject");
		payloadAsBundle.putSerializable("GDBundlePayLoad", (Serializable) payload);
		
		try {
			// foreground must be non-null, because its ordinal is mapped to the lower layer's
			// option. The string that send returns is passed back to the caller.
			return iccClient.send(serviceName, service, version, operation, payloadAsBundle, attachments, IccOptionConverter.ForegroundOptionMapper.map(foreground.ordinal()));
		} catch (IccException error) {
			GDLog.log(12, "Exception = " + error.getMessage() + " error = " +error.toString());
			GDServiceErrorHandler handler = new GDServiceErrorHandler();
			throw handler.createServiceException(error);
		}
	}
	
	public final void sendMessage(String message) throws GDServiceException, GDNotAuthorizedError {
		
		if (client == null) {
			com.solmetro.gd.utils.ServiceInitializer.initialize();
		}
        client.connect();
        IccClient iccClient = client.getClient();
        
        try {
			iccClient.sendMessage(message);
		} catch (IccException error) {
			GDServiceErrorHandler handler = new GDServiceErrorHandler();
			throw handler.createServiceException(error);
		}
		
	}
	
	/**
	 * The field is written only while no client exists, so a listener set afterwards goes straight
	 * to the bridge and is not kept for a later setClient.
	 */
	public final void setListener(GDServiceClientListener serviceListener) throws GDServiceException, GDNotAuthorizedError {
        
        if (client != null) {
        	client.setListener(serviceListener);
        } else {
        	listener = serviceListener;
        }
	}

}
