/*
 * BaseModel subclass with no fields or methods of its own.
 */
package com.valnoro.android.model;

public class UserAnnotationDto extends BaseModel{

}
