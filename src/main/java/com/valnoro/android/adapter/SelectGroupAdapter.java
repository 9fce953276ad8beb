package com.valnoro.android.adapter;
public abstract class SelectGroupAdapter extends android.widget.BaseAdapter {}
