/*
 * Kinds of task returned by getTaskType and passed to status listener callbacks.
 */
package com.valnoro.android.pdf.viewer.v2;

enum PDFViewTaskTypes {
    NONE,
    PROCESS_VISIBLE_PAGE_UPDATED,
    SEARCH,
    LOAD_PAGE_REGION;
}
