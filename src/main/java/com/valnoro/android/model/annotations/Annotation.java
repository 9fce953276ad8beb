/*
 * Empty marker interface that AbsBaseAnnotation implements, letting collections such as
 * DocumentAnnotations hold any annotation kind.
 */
package com.valnoro.android.model.annotations;

public interface Annotation {
}
