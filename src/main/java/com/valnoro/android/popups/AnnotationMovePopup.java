package com.valnoro.android.popups;

public class AnnotationMovePopup {
}
