/*
 * Reference point for seek offsets: file start, current position, or end.
 */
package com.valnoro.android.vfs;

public enum VFSSeekOrigin {START, CURRENT, END}
