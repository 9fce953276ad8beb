package com.solmetro.gd.pki;

/**
 * The interface declares methods for certificate notifications.
 */
public interface CertificateListener {
	/**
	 * Invoked when a certificate has been added.
	 * @param certificate - Added certificate object.
	 */
	void onCertificatedAdded(Certificate certificate);


	/**
	 * Invoked when a certificate has been removed.
	 * @param certificate - Removed certificate object.
	 */
	void onCertificateRemoved(Certificate certificate);
}
