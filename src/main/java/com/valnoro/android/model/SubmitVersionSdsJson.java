/*
 * Final, concrete SubmitVersionJson that adds no members, so it can be instantiated.
 */
package com.valnoro.android.model;

public final class SubmitVersionSdsJson extends SubmitVersionJson {
}
