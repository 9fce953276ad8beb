/*
 * Returns the text a TextView shows after its TransformationMethod, such as password masking, or
 * the raw text when no method is set.
 */
package com.solmetro.gd.dlp_util;

import android.text.method.TransformationMethod;
import android.widget.TextView;

public class TransformedText {
    private CharSequence getTransformedText(TextView who) {

    	TransformationMethod method = who.getTransformationMethod();
    	return (method!=null) ? method.getTransformation(who.getText(), who):who.getText();
    }

	public CharSequence getTransformed(TextView textView) {
		return getTransformedText(textView);
	}

}
