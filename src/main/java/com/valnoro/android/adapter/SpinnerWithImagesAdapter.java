/*
 * Feeds a spinner whose rows, both closed and in the dropdown, show an image beside a text. The
 * parent ArrayAdapter holds the string list, which sets the item count, while getCustomView takes
 * each row's text and image from the ImageAndText entry at the same position. The two lists must
 * therefore match index for index, and aList must be at least as long as aStringList.
 */
package com.valnoro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;

import java.util.ArrayList;

public class SpinnerWithImagesAdapter extends ArrayAdapter<String> {

    private ArrayList<ImageAndText> contentArray;
	private Context ctx;
	private int mRowTemplate;
	private LayoutInflater inflater;

	public SpinnerWithImagesAdapter(Context context, int txtViewResourceId,
			ArrayList<ImageAndText> aList, ArrayList<String> aStringList) {
		// txtViewResourceId is the row layout, and R.id.text_value is the text field the parent
		// fills; getCustomView inflates the same layout.
		super(context, txtViewResourceId, R.id.text_value, aStringList);
		ctx = context;
		contentArray = aList;
		mRowTemplate = txtViewResourceId;
		inflater= (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Inflates a new row on every call, without reusing convertView. The text shown comes from the
	 * ImageAndText entry, not from the parent's string list.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		View row = inflater.inflate(mRowTemplate, parent, false);
		TextView textView = (TextView) row.findViewById(R.id.text_value);
		textView.setText(contentArray.get(position).getText());

		ImageView imageView = (ImageView) row.findViewById(R.id.image_value);
		imageView.setImageResource(contentArray.get(position).getImageResId());
		return row;
	}

	/**
	 * One spinner entry: a label and the drawable resource id shown next to it.
	 */
	public static class ImageAndText {
		private Integer imageResId;
		private String text;

		public ImageAndText(String t, Integer i) {
			text = t;
			imageResId = i;
		}

		public Integer getImageResId() {
			return imageResId;
		}

		public String getText() {
			return text;
		}

	}

}
