/*
 * Empty subtype of TopLevelItem that adds no members of its own.
 */
package com.valnoro.android.model;

public class Inbox extends TopLevelItem {
}
