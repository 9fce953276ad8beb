package com.valnoro.android.security;

public class SecurityUtils {
}
