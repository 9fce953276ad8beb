package com.valnoro.android.pdf.model;

/**
 * 描述PDF文档内的本机操作。
 */
public interface NativeAction {
}
