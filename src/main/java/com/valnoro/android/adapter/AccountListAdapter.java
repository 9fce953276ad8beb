package com.valnoro.android.adapter;
public abstract class AccountListAdapter extends android.widget.BaseAdapter {}
