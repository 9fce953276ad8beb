/*
 * Declares an empty public class with no fields or methods.
 */
package com.valnoro.android.pdf.viewer.v2.Annotation;

public class AnnotationSyncer {
}
