package com.valnoro.android.model.annotations;

public class Rectangle {
}
