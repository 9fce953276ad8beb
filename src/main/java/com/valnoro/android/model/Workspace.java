package com.valnoro.android.model;

public class Workspace {
}
