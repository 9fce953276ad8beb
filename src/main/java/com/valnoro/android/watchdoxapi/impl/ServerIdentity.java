/*
 * Pairs a server base URL with a certificate as a serializable value; both are fixed in the
 * constructor and exposed only through getters.
 */
package com.valnoro.android.watchdoxapi.impl;

import com.valnoro.android.model.BaseModel;

import java.io.Serializable;
import java.security.cert.Certificate;

public class ServerIdentity extends BaseModel implements Serializable {
	
	/**
	 * A fixed value keeps serialized instances readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 2461660169443089968L;

	private String mServerBaseUrl;
	private Certificate mCertificate;
	
	public ServerIdentity(String serverBaseUrl, Certificate certificate) {
		super();
		this.mServerBaseUrl = serverBaseUrl;
		this.mCertificate = certificate;
	}

	public Certificate getCertificate() {
		return mCertificate;
	}
	
	public String getServerBaseUrl() {
		return mServerBaseUrl;
	}
}
