package com.valnoro.android.adapter;
public abstract class ListPermittedGroupMembersAdapter extends android.widget.BaseAdapter {}
