/*
 * Shows a document's PDF bookmarks in a list, under the document's name and content-type icon.
 * startActivityForResult packs the bookmark object into a nested bundle and the document details
 * into a separate extra, and onCreate unpacks both. When a page is picked in a screen started from
 * here, onActivityResult passes the page back to this activity's own caller under the same result
 * code, keeps this screen open for the -2 marker, or closes it.
 */
package com.valnoro.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.PdfBookMarksAdapter;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.pdf.model.PdfBookmark;
import com.valnoro.android.utils.ValnoroUtils;

public class PdfBookMarksActivity extends AbstractBaseRoboSherlockFragmentActivity  {

	private PdfBookMarksAdapter mPdfBookMarksAdapter;
	PdfBookmark mPdfBookmarks;
	/**
	 * A returned bookmarks_page of -2 keeps this screen open without passing anything back.
	 */
	public static int oneBackOnlyFlag = -2;
	private Context mContext;
	private FolderOrDocument mFod;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		mContext = this;
		setContentView(R.layout.pdf_bookmarks_activity);
		final Intent intent = getIntent();

		// Without extras there is no document to show, so the screen closes at once.
		if (intent.getExtras() == null) {
			finish();
			return;
		}

		//PdfBookmark
		if (intent.hasExtra("bookmarks_bundle")) {
			final Bundle bundle = intent
					.getBundleExtra("bookmarks_bundle");
			final Object o = bundle.getSerializable("bookmarks");
			// mPdfBookmarks stays null when the extra is absent or of another type, and the
			// adapter then receives null.
			if (o instanceof PdfBookmark)
				mPdfBookmarks = (PdfBookmark) o;
		}
		//Document details
		mFod = (FolderOrDocument) intent.getExtras().get("document_details");
		String title = mFod.getName();
		TextView fileNameView = (TextView) findViewById(R.id.file_name);
		ImageView iconView = (ImageView) findViewById(R.id.file_icon);
		fileNameView.setText(title);
		// The icon shows a permission variant only when the inherited flag is present and false.
		boolean isPermused = false;

		if (mFod != null) {
			if(mFod.getIsPermsInherited() != null) {
				isPermused = !mFod.getIsPermsInherited();
			}
		}
		iconView.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(mContext, title, mFod.getContentType(), isPermused));

		setTitle(R.string.bookmarks);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ListView mBookmarksList = (ListView) findViewById(R.id.bookmarks_list);


		mPdfBookMarksAdapter = new PdfBookMarksAdapter(this, mPdfBookmarks, mFod);
		mBookmarksList.setAdapter(mPdfBookMarksAdapter);

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public static void startActivityForResult(Activity context, PdfBookmark bookmarks, FolderOrDocument fod) {
		final Intent intent = new Intent(context,PdfBookMarksActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bookmarks", bookmarks);
		intent.putExtra("bookmarks_bundle", bundle);
		intent.putExtra("document_details", fod);
		// Request code 0; the result code, not the request code, is checked when results come
		// back.
		context.startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == ViewerFragment.BOOKMARKS_ACTIVITY_RESULT_CODE){
			if(data != null){
				if (data.hasExtra("bookmarks_page")) {
					// Pages 0 and above are passed on and the screen closes. -2 leaves it open.
					// Any other negative value, including the -1 default, closes it without a
					// result. Data that is null or lacks the key leaves the screen open.
					final int page = data.getIntExtra("bookmarks_page",-1);
					if(page > -1){
						final Intent intent = new Intent();
						intent.putExtra("bookmarks_page",page);
						setResult(ViewerFragment.BOOKMARKS_ACTIVITY_RESULT_CODE, intent);
						finish();
					}else if(page == oneBackOnlyFlag){
					}
					else{
						finish();
					}

				}
			}
		}else{
			// Any other result code also closes this screen, with no result set.
			finish();
		}
	}

	@Override
	public void refreshContent() {
	}




}
