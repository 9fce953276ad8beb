package com.valnoro.android.good;

public class ValnoRoGDServiceListener {
}
