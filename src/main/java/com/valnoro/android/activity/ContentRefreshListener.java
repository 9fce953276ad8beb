package com.valnoro.android.activity;

public interface ContentRefreshListener {
}
