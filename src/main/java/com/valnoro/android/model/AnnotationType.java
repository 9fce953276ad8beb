package com.valnoro.android.model;

public enum AnnotationType {
}
