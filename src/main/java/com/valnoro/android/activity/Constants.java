package com.valnoro.android.activity;

public class Constants {
}
