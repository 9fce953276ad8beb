package com.valnoro.android.async;

public abstract class BaseProgressTask {
}
