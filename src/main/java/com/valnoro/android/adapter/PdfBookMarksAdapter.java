/*
 * Lists the direct children of one bookmark as rows showing title and one-based page number.
 * getView binds each row with two listeners. A tap on the row puts the bookmark's zero-based page
 * under "bookmarks_page", sets ViewerFragment.BOOKMARKS_ACTIVITY_RESULT_CODE as the activity's
 * result and finishes it. A tap on the children arrow, shown only when the bookmark has children,
 * starts PdfBookMarksActivity for that bookmark, so the next level opens in a new screen.
 */
package com.valnoro.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.PdfBookMarksActivity;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.pdf.model.PdfBookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of a document's bookmarks. A tap returns the bookmark's page (result 103,
 * "bookmarks_page"); the arrow opens the bookmark's own children.
 */
public class PdfBookMarksAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final FolderOrDocument mFod;
    /**
     * Filled once in the constructor by copying the parent's children into this list, so later
     * changes to the parent's list are not seen.
     */
    private final List<PdfBookmark> mBookmarks = new ArrayList<>();

    public PdfBookMarksAdapter(Activity activity, PdfBookmark parent, FolderOrDocument fod) {
        mActivity = activity;
        mFod = fod;
        // A null parent or a null child list leaves the adapter empty, so getCount returns 0.
        if (parent != null && parent.getChildBookmarks() != null)
            mBookmarks.addAll(parent.getChildBookmarks());
    }

    @Override
    public int getCount() {
        return mBookmarks.size();
    }

    @Override
    public PdfBookmark getItem(int position) {
        return mBookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.pdf_bookmark_row, parent, false);
        // Rows are recycled, so every view below is set again for each position, listeners
        // included. The page label adds 1 to the stored page, so page 0 reads as "1".
        final PdfBookmark bookmark = mBookmarks.get(position);
        ((TextView) convertView.findViewById(R.id.bookmark_row_title)).setText(bookmark.getBookMarkTitle());
        ((TextView) convertView.findViewById(R.id.bookmark_row_page)).setText(String.valueOf(bookmark.getBookMarkPage() + 1));
        View children = convertView.findViewById(R.id.bookmark_row_children);
        boolean hasChildren = bookmark.getChildBookmarks() != null && !bookmark.getChildBookmarks().isEmpty();
        // GONE rather than INVISIBLE so a row without children gives up the arrow's space. It is
        // set on every bind so a recycled row does not keep the previous row's state.
        children.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
        children.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfBookMarksActivity.startActivityForResult(mActivity, bookmark, mFod);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The raw zero-based page is returned, not the one-based label the row shows.
                result.putExtra("bookmarks_page", bookmark.getBookMarkPage());
                mActivity.setResult(ViewerFragment.BOOKMARKS_ACTIVITY_RESULT_CODE, result);
                mActivity.finish();
            }
        });
        return convertView;
    }
}
