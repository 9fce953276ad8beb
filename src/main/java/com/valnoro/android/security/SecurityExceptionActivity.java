package com.valnoro.android.security;
public abstract class SecurityExceptionActivity extends android.app.Activity {}
