package com.valnoro.android.pdf.viewer.v2;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.conn.util.InetAddressUtils;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceProviderType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.model.WatermarkItem;
import com.valnoro.android.model.WatermarkList;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.ViewerInteractionEvent;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import com.valnoro.android.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.good.GDUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A class that displays PDF files.
 */
public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

    private final Rect mVisibleRect;
    private final Scroller mScroller;

    private final Canvas mPageCanvas;
    private Paint mBgPaint;
  
    private FoxitDoc mPdfDocument;

    private int mPageCount;
    private PDFPage[] mPages;

    private float mScaleFactor = 1.f;
    private float mOrigScaleFactor = 1.0F;

    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;

    private boolean mMoveFreeDrawingAnno;
    private boolean mMoveStraighLineAnno;
    private PageAnnotationCache mPageAnnotationsCache;
    private boolean mReadConfirmationRequired = false;

    private List<WatermarkItem> mWatermarkList = null;
    private String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";

    private boolean mPresentationMode = false;
    private int PDF_PRESENTACION_VIEW_BACKGROUND = -7829368;
    private boolean mStartPresentation = false;

    private PageNumberWindow mPageNumberWindow;

    @Override 
    public void setWatermarks(WatermarkList watermarkList, String userEmail, String userName) {
        if (watermarkList == null) {
            mWatermarkList = null;
        } else {
            mWatermarkList = watermarkList.getItems();
            // Placeholder lines are overwritten in place with their values. Because the replaced
            // text no longer matches a placeholder, a second call leaves those lines unchanged.
            for (WatermarkItem WMItem : mWatermarkList) {
                // Watermark lines are numbered from 1 to lineCount() inclusive.
                for (int i=1; i <= WMItem.lineCount(); i++) {
                    String line = null;

                    if ("{UserEmail}".equals(WMItem.getLine(i))) {
                        line = userEmail;
                    }

                    // The zone suffix comes from the "ZZZZZ" pattern, e.g. -0800, and is rewritten
                    // as -08:00. A zero offset (+00:00) is left off, so the line ends at " UTC".
                    if ("{datetime}".equals(WMItem.getLine(i))) {
                        Calendar cal = Calendar.getInstance();
                        line = new SimpleDateFormat(DATE_FORMAT_NOW).format(cal.getTime()) + " UTC";
                        String displayName = new SimpleDateFormat("ZZZZZ").format(cal.getTime());
                        if (displayName.length() == 5) {
                            displayName = displayName.substring(0,3) + ":" + displayName.substring(3);
                        }
                        if (!displayName.contains("00:00")) {
                            line += " " + displayName;
                        }
                    }

                    if ("{ipAddress}".equals(WMItem.getLine(i))) {
                        line = getLocalIpAddress();
                        // If no address was found, a fixed loopback address is used instead.
                        if (line.equals("")) {
                            line = "127.0.0.1";
                        }
                    }

                    if ("{UserName}".equals(WMItem.getLine(i))) {
                        // An empty or null user name falls back to the email.
                        line = ((userName == null) || userName.equals("")) ? userEmail : userName;
                    }

                    if (line != null) {
                        WMItem.setLine(i, line);
                    }
                }
            }
        }
    }

    public String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address. Returns "" when there is none or the
            // interfaces cannot be read.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // no address available, fall through
        }
        return "";
    }

    private boolean eraseCandidats(boolean performErase) {
        boolean erase = false;
        if (mPages != null && mVisiblePageStartIndex >= 0) {
            // Only the visible range is scanned, including the end index. The result is true if
            // any page had a candidate; the flag is passed on unchanged.
            for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
                if (mPages[i] != null) {
                    if (LayerManager.eraseCandidate(i, mPageAnnotationsCache, performErase)) {
                        erase = true;
                    }
                }
            }
        }
        return erase;
    }

    private boolean eraseIfNeeded(ViewerInteractionEvent event, ViewerInteractionEvent previousEvent) {
        // Nothing is erased while a free-drawing or straight-line annotation is being moved. The
        // hit test uses the page of the previous event.
        if (previousEvent != null && !mMoveFreeDrawingAnno && !mMoveStraighLineAnno) {
            final Annotation detectedAnnotation = LayerManager.isAnnotationDetected(this, previousEvent, mPages[previousEvent.getPageIndex()], mScaleFactor, mPageAnnotationsCache, event, mPresentationMode);
            if (detectedAnnotation != null) {
                ((AbsBaseAnnotation) detectedAnnotation).setEraseCandidate(true);
                if (getAnnotationListener() != null) {
                    getAnnotationListener().onStartCreateAnnotation();
                }
                postInvalidate();
                // true tells the caller the event was used to mark an erase candidate.
                return true;
            }
        }
        return false;
    }

    public boolean setAnnoterVisibilityForDocument(Context context, String documentGuid, String annoterEmail, boolean visible) {
        // Both ids must be non-empty before the stored visibility flag is updated.
        ParameterVerifier.verifyNonEmptyString(annoterEmail, "User id cannot be null or empty");
        ParameterVerifier.verifyNonEmptyString(documentGuid, "Document guid cannot be null or empty");
        return DocumentAnnotationsDataHelper.updateAnnoterVisibilityForDocument(context, documentGuid, annoterEmail, visible);
    }

    /**
     *  Check if annotations of user should be visible or not.
     * @param context activities or service context
     * @param annoterEmail
     * @param documentGuid
     * @return true if the annotations should be visible
     */
    public boolean checkAnnoterVisibilityForDocument(Context context, String annoterEmail, String documentGuid) throws ValnoRoAccountException {
        ParameterVerifier.verifyNonEmptyString(annoterEmail, "User id cannot be null or empty");
        ParameterVerifier.verifyNonEmptyString(documentGuid, "Document guid cannot be null or empty");
        return DocumentAnnotationsDataHelper.getAnnoterVisibilityForDocument(context, annoterEmail, documentGuid);
    }
    /**
     * Get the number of pages included in the opened PDF document
     */
    public int getPageCount() {
        return mPageCount;
    }


    public void setReadConfirmationRequired(boolean required) {
       mReadConfirmationRequired = required;
    }

    public PageAnnotationCache getPageAnnotationsCache() {
        return mPageAnnotationsCache;
    }

    public void setPresentationMode(boolean presentation) {
        // A single-page document is always shown in presentation mode.
        mPresentationMode = (mPageCount == 1) || presentation;
        // The current page is kept here, because the visible index is overwritten with 0 below.
        final int nCurrentPage = mVisiblePageStartIndex;
        reset();

        mBgPaint.setColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : Color.GRAY);

        if (mPresentationMode) {
            mStartPresentation = true;
        } 

        setInitialPage(0);
        mVisiblePageStartIndex = 0;


        // Moving to the last page and then back to the saved page sets the position for the new
        // layout.
        gotoPage(mPageCount-1, 0, 0);
        gotoPage(nCurrentPage, 0, 0);

        Activity activity = (Activity)getContext();
        // The read confirmation is hidden here and shown again only if the saved page is the last
        // one. The check is posted so it runs after the refresh.
        activity.findViewById(R.id.read_confirmation_accept_view).setVisibility(View.GONE);

        hardRefresh();
        Handler h = new Handler();
        h.post(new Runnable() {

            @Override
            public void run() {
                showConfirmationIfNeeded(nCurrentPage);

            }
        });
    }

    private boolean isZoomed() {
        // This is an exact float comparison against the scale saved as the original.
        return mOrigScaleFactor != mScaleFactor;
    }

    private void scrollSmoothlyX(final int pageIndex) {
        if (pageIndex > mPageCount-1 || pageIndex < 0 || mPages[pageIndex] == null || mPages[pageIndex].getDisplayRect() == null) {
            return;
        }

        final int dstX = mPages[pageIndex].getDisplayRect().left - getPageSpace(mPages[pageIndex]) + 1;
        // A new scroll request is ignored while a previous one is still running.
        if (mScroller.isFinished()) {
            mScroller.startScroll(getScrollX(), getScrollY(), dstX - getScrollX(), 0, 750);
            Handler h = new Handler();
            // This runs 800 ms later, after the 750 ms scroll has ended. The view may have been
            // cleared by then, hence the null check.
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mPages == null) {
                        return;
                    }
                    showConfirmationIfNeeded(pageIndex);

                    mVisiblePageStartIndex = pageIndex;

                    setScaleToFitPage(mPages[pageIndex]);
                    renderPageNumber();
                }
            }, 800);
        }
    }

    private int getPageLeftSpace(int pageIndex) {

        PDFPage page = mPages[pageIndex];
        if (page == null) {
            checkAndInitPage(mPdfDocument, pageIndex, 0,
                    0);
            page = mPages[pageIndex];
        }
        if (pageIndex == 0) {
            return getPageSpace(page);
        } else {
            PDFPage prevPage = mPages[pageIndex - 1];
            if (prevPage == null) {
                checkAndInitPage(mPdfDocument, pageIndex - 1, 0,
                        0);
                prevPage = mPages[pageIndex - 1];
            }

            // The gap before a page is the larger of its own and the previous page's gap. Either
            // page is created on demand if missing.
            return Math.max(getPageSpace(page),
                    getPageSpace(prevPage));
        }
    }

    private int getPageSpace(PDFPage page) {
        final float scale = getPageScale(page.getPageNumber());
        final int SPACE = (int) (12.f * scale);
        final int pageWidthWithScale = (int) (page.getSizeX() * scale);
        // The gap is at least 12 units times the scale. If centring leaves more room, half the
        // leftover width plus 1 is used. Example: width 1000, scaled page 800 gives 101; scaled
        // page 990 gives 12.
        return (mVisibleRect.width() - pageWidthWithScale) / 2 > SPACE ? (mVisibleRect.width() - pageWidthWithScale) / 2 + 1
                : SPACE;
    }

    private void setPresentationPage() {
        setPresentationPage(this.getWidth());
    }

    private void setPresentationPage(int width) {
        // -1 means no page is visible yet.
        if (mVisiblePageStartIndex < 0) {
            return;
        }
        final int x = (mPages[mVisiblePageStartIndex].getDisplayRect().right + mPages[mVisiblePageStartIndex].getDisplayRect().left) / 2;

        // The start index moves by at most one page, depending on where the page centre lies
        // relative to the scroll window. It is then clamped to a valid index.
        if (x < getScrollX() && mVisiblePageStartIndex < mPages.length - 1) {
            mVisiblePageStartIndex++;
            WDLog.getLog().debug(ValnoRoPDFView.class, "-----" + " Corrected 1 mVisiblePageStartIndex left:" + String.valueOf(mPages[mVisiblePageStartIndex].getDisplayRect().left) + "   right=" + String.valueOf(mPages[mVisiblePageStartIndex].getDisplayRect().right));
        } else if (x > getScrollX() + width
                && mVisiblePageStartIndex > 0) {
            mVisiblePageStartIndex--;
            WDLog.getLog().debug(ValnoRoPDFView.class, "-----" + "  Corrected 2 mVisiblePageStartIndex left:" + String.valueOf(mPages[mVisiblePageStartIndex].getDisplayRect().left) + "   right=" + String.valueOf(mPages[mVisiblePageStartIndex].getDisplayRect().right));
        }

        mVisiblePageStartIndex = Math.min(mVisiblePageStartIndex, mPages.length - 1);
        mVisiblePageStartIndex = Math.max(mVisiblePageStartIndex, 0);
    }

    private void showConfirmationIfNeeded(int pageIndex) {
        if (pageIndex == mPageCount - 1 && mReadConfirmationRequired) {
            Activity activity = (Activity)getContext();
            activity.findViewById(R.id.read_confirmation_accept_view).setVisibility(View.VISIBLE);
        }
    }

    /** Get page and auto get width and height to calculate zoom ratio.
     *  @param pageIndex Page index.
     *  @return Zoom ratio.
     */
    private float getPageScale(int pageIndex) {

        PDFPage page = mPages[pageIndex];

        if (page == null) {
            checkAndInitPage(mPdfDocument, pageIndex, 0, 0);
            page = mPages[pageIndex];
        }

        float ratioW = getBaseWidth() / (float)page.getSizeX();
        float ratioH = getBaseHeight() / (float)page.getSizeY();
        // Normal mode fits the width. Presentation mode fits the whole page. Example: base
        // 1080x1920 and page 612x792 give ratioW 1.76 and ratioH 2.42, so both modes use 1.76.
        return (mPresentationMode? Math.min(ratioW, ratioH): ratioW);
    }

    private boolean handleLink(MotionEvent event) {
        if (mPdfDocument == null) {
            return false;
        }
        Rect displayRect = mPages[mVisiblePageStartIndex].getDisplayRect();
        float offsetX = event.getX() + getScrollX() - displayRect.left;
        // The Y axis is flipped because PDF page space starts at the bottom left. The distance
        // from the page bottom is the page height minus the touch's offset from the page top.
        float offsetY = displayRect.bottom  - displayRect.top - (event.getY() + getScrollY() - displayRect.top);
        float x = PageScreenConvertor.getCoordinateFromScreenToPage(offsetX, mScaleFactor);
        float y = PageScreenConvertor.getCoordinateFromScreenToPage(offsetY, mScaleFactor);

        long linkInfo = mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, (int)x, (int)y);

        // linkInfo 0 means no link. The lookup then tries four neighbours, 50 screen pixels away
        // in page units (25 units at scale 2). Negative coordinates are clamped to 0; the positive
        // side is not clamped.
        if (linkInfo == 0) {
            int offX = (int) (50/mScaleFactor);
            linkInfo = mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, Math.max(0, (int)x - offX), (int)y);
            if (linkInfo == 0) {
                linkInfo = mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, (int)x + offX, (int)y);
                if (linkInfo == 0) {
                    linkInfo = mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, (int)x, Math.max(0, (int)y - offX));
                    if (linkInfo == 0) {
                        linkInfo = mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, (int)x, (int)y + offX);
                        if (linkInfo == 0) {
                            return false;
                        }
                    }
                }
            }
        }

        long linkDest = mPdfDocument.getLinkDest(linkInfo);
        // 1: link to a page of this document
        if (linkDest == 1) {
            final int nPage = mPdfDocument.getLinkInnerPage(linkInfo);
            // The zoom is reset, and presentation mode is switched on only for the jump and
            // restored afterwards.
            mScaleFactor = mOrigScaleFactor;
            boolean isPresentation = mPresentationMode;
            if (!isPresentation) {
                setPresentationMode(true);
            }
            if (isPresentation && !isZoomed()) {
                stopScroller();
            }
            gotoPage(nPage, 0, 0);
            if (isPresentation && !isZoomed()) {
                // After a second, the visible range is pinned to the target page and its 1-based
                // number is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVisiblePageEndIndex = mVisiblePageStartIndex = nPage;
                        mPageNumberWindow
                                .showPageNumber(getContext(), nPage + 1, mPageCount, true);

                    }
                }, 1000);
            }
            if (!isPresentation) {
                setPresentationMode(false);
            }


            return true;
        } else if (linkDest == 3) {
            // 3: link to an outer URL
            if (GDUtils.isFenveRaApp(getContext())) {
                Vector<GDServiceProvider> svcs = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceProviderType.GDSERVICEPROVIDERAPPLICATION);
                if (svcs == null || svcs.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_open_blackberry_dynamics_access_not_installed), Toast.LENGTH_LONG).show();
                    return true;
                }
            }
            final String url = mPdfDocument.getLinkOuterDest(linkInfo);

            new AlertDialog.Builder((Activity)getContext())
                    .setTitle(((Activity)getContext()).getString(R.string.pdf_link_url_open_dialog_title_txt))
                    .setMessage(((Activity)getContext()).getString(R.string.pdf_link_url_open_dialog_message_txt, url))
                    .setPositiveButton(((Activity)getContext()).getString(R.string.pdf_link_url_open_dialog_positive_button_txt),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The provider is looked up again because it may have gone
                                    // away while the dialog was open. The request goes to the
                                    // first provider found.
                                    if (GDUtils.isFenveRaApp(getContext())) {
                                        Vector<GDServiceProvider> svcs = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceProviderType.GDSERVICEPROVIDERAPPLICATION);
                                        if (svcs == null || svcs.isEmpty()) {
                                            Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_open_blackberry_dynamics_access_not_installed), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        Map<String, Object> params = new HashMap<>();
                                        params.put("url", url);
                                        try {
                                            GDServiceClient.sendTo(svcs.get(0).getAddress(), "com.solmetro.gdservice.open-url.http", "1.0.0.0", "open", params, null, GDICCForegroundOptions.PreferPeerInForeground);

                                        } catch (GDServiceException e) {
                                            WDLog.getLog().printStackTrace(e);
                                            Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_failed), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // Any failure to start the viewer activity, such as no app
                                        // for the URI, ends in a toast.
                                        try{
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(url));
                                            ((Activity)getContext()).startActivity(i);
                                        }catch (Exception e){
                                            WDLog.getLog().printStackTrace(e);
                                            Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_failed), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }).setNegativeButton(((Activity)getContext()).getString(R.string.cancel), null)
                    .setCancelable(false)
                    .show();

            return true;
        }

        return false;
    }

    public void forceRefresh() {
        forceRefresh(0);
    }

    public void forceRefresh(long delayMili) {
        Handler h = new Handler();
        // The work is always posted, even with no delay, so it runs after the current message. The
        // fill colour must match the background paint chosen in setPresentationMode.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPageCanvas.drawColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : Color.GRAY);
                layoutVisiblePages(true, false);
                invalidate();
            }
        }, delayMili);
    }

    private void hardRefresh() {
        Activity activity = (Activity)getContext();
        // The refresh overlay is hidden on the next message loop pass, so it covers only the
        // relayout started before it.
        activity.findViewById(R.id.refresh_view).setVisibility(View.VISIBLE);
        Handler h = new Handler();
        h.post(new Runnable() {

            @Override
            public void run() {
                Activity activity = (Activity)getContext();
                activity.findViewById(R.id.refresh_view).setVisibility(View.GONE);
            }
        });
    }
}
