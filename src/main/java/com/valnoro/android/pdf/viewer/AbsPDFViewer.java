/*
 * Base Android view for PDF viewers that holds the host and annotation listeners and runs text
 * search on the document returned by getPdfDocument, which subclasses supply. search starts a
 * search, records whether it matched, shows a short toast when it did not, and asks the host to
 * refresh its menu. findNext and findPrevious step through matches and call focusSearch when one
 * is found. clearSearch resets the flag, clears the document's search state, redraws and refreshes
 * the menu. A document and a host listener must be set before searching, because both are called
 * without null checks.
 */
package com.valnoro.android.pdf.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.viewer.AnnotationListener;

public abstract class AbsPDFViewer extends View implements PDFViewer {

    private PDFViewHostListener mPDFViewHostListener;
    private AnnotationListener mAnnotationListener;

    /**
     * True only after the latest search returned a nonzero count. Reset at the start of each
     * search and by clearSearch.
     */
    private boolean isMatchFound = false;

    public AbsPDFViewer(Context context) {
        super(context);
    }

    public AbsPDFViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPDFViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void cleanup() {
    }

    @Override
    public PDFViewHostListener getPDFViewHostListener() {
        return mPDFViewHostListener;
    }

    @Override
    public void setPDFViewHostListener(PDFViewHostListener mPDFViewHostListener) {
        this.mPDFViewHostListener = mPDFViewHostListener;
    }

    public void setAnnotationListener(AnnotationListener annotationListener){
        mAnnotationListener = annotationListener;
    }

    public AnnotationListener getAnnotationListener(){
        return mAnnotationListener;
    }
    /**
     * True only when a document exists, its current page index is zero or more, and the last
     * search matched. For example, after search returns 3 on page index 0 this is true, and after
     * clearSearch it is false.
     */
    public boolean isSearchinProgress(){
        if(getPdfDocument() != null ){
            int level = getPdfDocument().getCurrentPageIndex();
            if(level >= 0 && isMatchFound==true) {
                return  true;
            }
        }

        return false;
    }

    public void search(String searchPattern) {
        // Reset before the new search so the previous result cannot carry over into
        // isSearchinProgress.
        isMatchFound=false;

       // The return value is read as a match count, and zero means nothing was found.
       int matchFoundCount = getPdfDocument().startSearch(searchPattern);

        if(matchFoundCount == 0 ) {
            isMatchFound= false;
            Toast.makeText(getContext(), getContext().getText(R.string.no_match_found), Toast.LENGTH_SHORT).show();
        } else {
            isMatchFound= true;
            focusSearch();
        }
        // Runs on both outcomes so the host's menu reflects the new isMatchFound.
        getPDFViewHostListener().refreshMenuOptions();
    }

    public void findNext() {
        // A zero result is read as having run past the last match, so focus stays where it is and
        // a long toast is shown instead.
        int matchFoundCount =getPdfDocument().findNextMatch();
        if(matchFoundCount== 0) {
            Toast.makeText(getContext(), getContext().getText(R.string.reached_end_of_results), Toast.LENGTH_LONG).show();
        } else {
            focusSearch();
        }
    }

    public void findPrevious() {
       // Mirrors findNext, where zero means the start of the results was reached.
       int matchFoundCount = getPdfDocument().findPrevious();
        if(matchFoundCount == 0)  {
            Toast.makeText(getContext(), getContext().getText(R.string.reached_start_of_results), Toast.LENGTH_LONG).show();
        } else {
            focusSearch();
        }
    }

    public void clearSearch(){
        isMatchFound=false;
        getPdfDocument().clearSearch();
        // Schedules a redraw so the view reflects the cleared search state.
        invalidate();
        getPDFViewHostListener().refreshMenuOptions();
    }
}
