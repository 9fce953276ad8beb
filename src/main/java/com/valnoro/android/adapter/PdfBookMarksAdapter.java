package com.valnoro.android.adapter;
public abstract class PdfBookMarksAdapter extends android.widget.BaseAdapter {}
