/*
 * Holds a service bundle identifier and its ICC version, both set once by the constructor; the
 * class offers getters and no setters.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gt.icc.IccVersion;

public final class IccSession {
	private String _serviceBundleId;
	private IccVersion _serviceVersion;
	
	public IccSession(String serviceBundleId, IccVersion serviceVersion) {
		_serviceBundleId = serviceBundleId;
		_serviceVersion = serviceVersion;
	}
	
	public String getServiceBundleId() {
		return _serviceBundleId;
	}
	
	public IccVersion getServiceVersion() {
		return _serviceVersion;
	}
}
