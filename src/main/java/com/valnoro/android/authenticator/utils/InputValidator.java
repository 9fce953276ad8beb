package com.valnoro.android.authenticator.utils;

public class InputValidator {
}
