package com.valnoro.android.adapter;
public abstract class ResolvedPermissionRequestsListAdapter extends android.widget.BaseAdapter {}
