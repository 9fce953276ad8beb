package com.valnoro.android.view;

public class ExpandedListView {
}
