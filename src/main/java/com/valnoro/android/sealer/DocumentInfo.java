package com.valnoro.android.sealer;

public class DocumentInfo {
}
