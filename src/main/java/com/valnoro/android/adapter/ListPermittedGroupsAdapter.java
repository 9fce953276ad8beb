package com.valnoro.android.adapter;
public abstract class ListPermittedGroupsAdapter extends android.widget.BaseAdapter {}
