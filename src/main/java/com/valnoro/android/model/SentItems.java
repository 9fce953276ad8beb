/*
 * Concrete TopLevelItem subtype with no members of its own.
 */
package com.valnoro.android.model;

public class SentItems extends TopLevelItem {

}
