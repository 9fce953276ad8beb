package com.valnoro.android.authenticator;

public class WDAndroidAccountManager {
}
