package com.valnoro.android.watchdoxapi.Annotation;

public class AnnotationConstants {
}
