/*
 * Empty marker interface that ControlInterface's constructor takes as its argument.
 */
package com.fenvera.securestore;

public interface BBDSecureStoreCallback {
}
