package com.valnoro.android.events;

public class NetworkStateReceiver {
}
