/*
 * Declares a helper class that has no members.
 */
package com.valnoro.android.storage.contentprovider;

public class EntityDataHelper {
}
