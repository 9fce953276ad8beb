package com.valnoro.android.utils;

public class CipherInputStream {
}
