/*
 * Declares only static native methods and holds no Java logic; they take a byte array with a
 * password and profile ID, a host string, a definitions string, or no arguments.
 */
package com.solmetro.gd.pki;

public class EIDHelper{
	public static native void testpurposes_setCertificateAsEIDAndAddToProfile(byte[] p12, String password, String profileID);

	public static native void testpurposes_removeAllProfiles();

	public static native void testpurposes_setHostAsInfrastructure(String host);

	public static native void testpurposes_setEnterprizeCertDefinitions(String certDefinitions_base64);
}
