package com.valnoro.android.adapter;
public abstract class AutoCompleteGroupOnlyAdapter extends android.widget.BaseAdapter {}
