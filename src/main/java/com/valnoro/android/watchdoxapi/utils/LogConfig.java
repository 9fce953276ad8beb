package com.valnoro.android.watchdoxapi.utils;

public class LogConfig {
}
