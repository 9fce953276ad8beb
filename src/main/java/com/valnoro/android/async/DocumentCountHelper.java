package com.valnoro.android.async;

public class DocumentCountHelper {
}
