/*
 * BaseModel subclass that declares no fields or methods.
 */
package com.valnoro.android.model;

public class StrokedPathPoints extends BaseModel {
}
