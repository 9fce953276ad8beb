package com.valnoro.android.adapter;
public abstract class ListPermittedEntitiesAdapter extends android.widget.BaseAdapter {}
