/*
 * Sends replies and messages from a provider through one lazily created manager that wraps an
 * IccServiceBridge. Payloads, including GDServiceError objects, are wrapped in a Bundle tagged as
 * either an object or an error before the session sends them. If the send fails because the
 * sending app is in the background, the call returns normally and one delayed resend runs on a new
 * thread. Any other IccException becomes a GDServiceException.
 */
package com.solmetro.gd.iccbridge;

import android.os.Bundle;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceError;
import com.solmetro.gd.icc.GDServiceErrorCode;
import com.solmetro.gd.icc.GDServiceErrorHandler;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.gt.icc.IccException;
import com.solmetro.gt.icc.IccOptionConverter;
import com.solmetro.gt.icc.IccServiceSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public final class ServiceManager {
	
	private static ServiceManager instance ;
	IccServiceBridge bridge;
	GDServiceListener listener;
	
	public static synchronized ServiceManager getInstance() {
        if(instance == null)
        {
            instance = new ServiceManager();
        }
        return instance;
    }
	
	private ServiceManager(){
	}

	/**
	 * Re-applies a listener that setListener stored while no bridge existed.
	 */
	public final void setBridge ( IccServiceBridge serviceBridge)  {
		this.bridge = serviceBridge;
		if (listener != null){
			bridge.setListener(listener);
		}
	}
	
	public final void sendWithBackgroundRetry(String message, Object payload,
			GDICCForegroundOptions foreground, String[] attachments,
			String contentType) throws GDServiceException,
			GDNotAuthorizedError {

		// initialize() must leave bridge set, because connect() below uses it without a check.
		if (bridge == null) {
			com.solmetro.gd.utils.ServiceInitializer.initialize();
		}

		bridge.connect();
		IccServiceSession service = bridge.getService();
		if (message == null) {
			GDServiceErrorHandler handler = new GDServiceErrorHandler();
			throw handler.createServiceException(
					GDServiceErrorCode.GDServicesErrorInvalidParams, null);
		}

		// Uses the same type rule as client requests, plus GDServiceError, which is encoded
		// separately below instead of being cast to Serializable.
		if (payload != null && !(payload instanceof Boolean)
				&& !(payload instanceof Double) && !(payload instanceof Integer)
				&& !(payload instanceof Map && payload instanceof Serializable) && !(payload instanceof ArrayList)
				&& !(payload instanceof String) && !(payload instanceof byte[])
				&& !(payload instanceof GDServiceError)) {
			GDServiceErrorHandler handler = new GDServiceErrorHandler();
			throw handler.createServiceException(
					GDServiceErrorCode.GDServicesErrorInvalidParams, null);
		}

		Bundle payloadAsBundle = new Bundle();
		if (!(payload instanceof GDServiceError)) {
			payloadAsBundle.putSerializable("GDServicesBundleTypeKey",
					"GDBundleTypeObject");
			payloadAsBundle.putSerializable("GDBundlePayLoad",
					(Serializable) payload);
		} else {
			GDServiceError error = (GDServiceError) payload;
			boolean customError = false;
			int errorCode = 0;
			// For a custom error, the app-defined code is sent with the flag true. Otherwise the
			// enum's numeric value is sent with the flag false.
			if (error.getErrorCode() == GDServiceErrorCode.GDServicesErrorCustom) {
				customError = true;
				errorCode = error.getCustomErrorCode();
			} else
				errorCode = error.getErrorCode().getValue();
			payloadAsBundle.putSerializable("GDServicesBundleTypeKey",
					"GDBundleTypeError");
			payloadAsBundle.putSerializable("GDBundleErrorCode",
					errorCode);
			payloadAsBundle.putSerializable("GDBundleCustomError",
					customError);
			payloadAsBundle.putSerializable("GDServicesErrorMessageKey",
					error.getMessage());

			// The details object is cast here, so it must be Serializable or null.
			payloadAsBundle.putSerializable("GDBundlePayLoad",
					(Serializable) error.getDetails());
		}
		try {
			service.send(message, payloadAsBundle,
					IccOptionConverter.ForegroundOptionMapper.map(foreground
							.ordinal()), attachments, contentType);

		} catch (IccException error) {
			GDServiceErrorHandler handler = new GDServiceErrorHandler();

			// Only the background failure is retried; every other failure kind propagates to the
			// caller.
			if (error.getKind() != IccException.IccExceptionKind.SERVICES_SENDING_APP_IN_BACKGROUND)
				throw handler.createServiceException(error);
			if (message != null) {
				try {
					// sending app is in the background: retry once after a delay
					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// Waits one second (1000 ms) before the single resend. An
								// interrupt or a second IccException ends the attempt silently.
								Thread.sleep(1000);
								service.send(message, payloadAsBundle,
										IccOptionConverter.ForegroundOptionMapper.map(foreground
												.ordinal()), attachments, contentType);
							} catch (
							InterruptedException | IccException e) {
								// retry is best effort
							}

						}
					});

					// The thread reuses the same Bundle and arguments, so the retry resends
					// exactly what failed. It is never joined, so the caller never learns the
					// outcome.
					t.start();

				} catch (Throwable e) {
					// retry is best effort
				}
			}

		}
	}
	
	public final void sendMessage(String message) throws GDServiceException, GDNotAuthorizedError {
		
		if (bridge == null) {
			com.solmetro.gd.utils.ServiceInitializer.initialize();
		}
        bridge.connect();
        IccServiceSession service = bridge.getService();
        
        try {
			service.sendMessage(message);
		} catch (IccException error) {
			GDServiceErrorHandler handler = new GDServiceErrorHandler();
			throw handler.createServiceException(error);
		}
		
	}
	
	/**
	 * A listener is stored only while no bridge exists; otherwise it goes straight to the bridge.
	 */
	public final void setListener(GDServiceListener serviceListener) throws GDServiceException, GDNotAuthorizedError {
		
		if (bridge != null) {
        	bridge.setListener(serviceListener);
        } else {
        	listener = serviceListener;
        }
	}

}
