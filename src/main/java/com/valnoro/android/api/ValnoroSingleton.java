package com.valnoro.android.api;

public class ValnoroSingleton {
}
