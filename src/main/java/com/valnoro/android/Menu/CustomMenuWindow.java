package com.valnoro.android.Menu;
public abstract class CustomMenuWindow  {}
