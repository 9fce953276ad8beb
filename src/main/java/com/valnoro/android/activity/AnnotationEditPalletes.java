/*
 * Builds and places a popup palette for creating or editing a page annotation: free drawing,
 * straight line, highlight or text comment. A constructor loads the current color, width, opacity
 * and line end styles, either from the caller or from an existing annotation, then inflates the
 * layout for the annotation type, wires its buttons and measures it. For an existing annotation it
 * also picks a screen side and an arrow position before showing the popup. Button clicks update
 * the shared selection fields and write into the annotation being edited, if any. Each change
 * marks that annotation dirty and is reported to the AnnotationListener, which also hears about
 * the result when the popup is dismissed.
 */
package com.valnoro.android.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.ColorDto;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.pdf.ViewerInteractionEvent;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.viewer.AnnotationListener;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationColor;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance owns one PopupWindow. The fields below are shared by the setup code, the click
 * handlers and the dismiss callback, so each handler works from the selection that earlier clicks
 * left behind.
 */
public class AnnotationEditPalletes {

    /**
     * Widths applied by the four size buttons. They are also the keys of mPixelButtonList, so a
     * line size outside these four selects no button.
     */
    public static final int LINE_WIDTH_ONE = 1;
    public static final int LINE_WIDTH_THREE = 3;
    public static final int LINE_WIDTH_FIVE = 5;
    public static final int LINE_WIDTH_NINE = 9;
    /**
     * Pattern for the modified-date row: day, abbreviated month and year, then 12-hour time with
     * an AM/PM marker.
     */
    private String mDateFormatString = "dd-MMM-yyyy  hh:mm:ss aaa";
    private Context mContext;
    private AnnotationType mAnnotationType;
    private int mLineSize;
    /**
     * Resolved color int of the current choice. It is compared against the keys of mColorButtons
     * to mark the selected button.
     */
    private int mSelectedColor;
    private float mSelectedOpacity;
    /**
     * Screen width and height in pixels are read once in initView and used by every placement
     * calculation.
     */
    private WindowManager mWindowManager;
    private int mScreenHt;
    private LayoutInflater mInflater;
    private Point mPopupWindowLocation;
    private PopupWindow mPopWindow;
    private DisplayMetrics mDisplayMetrics;
    private int mScreenWt;
    /**
     * Set in initView to the theme's action bar height in pixels plus the status bar height. It is
     * the top offset used by the centered fallback placement.
     */
    private int UMAST;
    /**
     * Twice the action bar height. It is subtracted from the screen height when deciding whether
     * an edge of the rectangle counts as visible.
     */
    private int LMAST;
    private View mRootView;
    /**
     * Minimum distance in pixels kept from the left and top screen edges when the popup position
     * is seeded.
     */
    private final int ORIGIN_POP_WINDOW_OFFSET = 20;
    /**
     * Null when the palette only chooses settings for a new annotation; set when an existing
     * annotation is edited. Whether it is set decides if the author row, delete, move and arrows
     * are shown.
     */
    private AbsBaseAnnotation mAnnotation;
    private AnnotationListener mAnnotationListener;
    /**
     * Set by every change written into mAnnotation. onPopupDismiss passes the annotation back only
     * when this is true.
     */
    private boolean isAnnotationDirty;
    private ImageView mBtnDelete, mBtnMove;
    /**
     * Button lookups keyed by the value each button applies. They are rebuilt whenever the
     * matching layout is inflated.
     */
    private Map<Integer, Button> mColorButtons;
    private Map<Float, ImageView> mOpacityButtons;
    private Map<Integer, FreeDrawingPixelView> mPixelButtonList;
    private String mAnnotationUserId;
    private SimpleDateFormat mSimpleDateFormat;

    private String mLastModifiedDate;
    private boolean mCanEdit;

    private ImageView mArrowDown;

    private ImageView mArrowUp;

    private ImageView mArrowLeft;

    private ImageView mArrowRight;

    private View mAnchorView;
    /**
     * Offset between the touch point and the popup's top-left corner, recorded on ACTION_DOWN so
     * the popup stays under the finger while dragging.
     */
    private int xDelta;
    private int yDelta;
    /**
     * Styles for the line's first and second stored points. They track the edited annotation's
     * values and are reported through onAnnotationEdjeTypeChange.
     */
    private AnnotationLineEndStyle mStraightLineBeginEdjeType;
    private AnnotationLineEndStyle mStraightLineEndEdjeType;
    /**
     * Which end's shape picker is open. Opening one closes the other, so after a side click at
     * most one is true; with both false the shape buttons are hidden.
     */
    private boolean mShowRightLineEdje = false;
    private boolean mShowLeftLineEdje = false;

    /**
     * Palette for a new annotation. The initial color, size, opacity and end styles come from the
     * caller, and initAnnotationParams(null) makes everything editable. The popup is not shown
     * here, so the caller must call show afterwards.
     */
    public AnnotationEditPalletes(Context context,
                                  View anchorView,
                                  AnnotationType annotationType,
                                  AnnotationListener annotationListener,
                                  int initialColor,
                                  int initialSize,
                                  float initialOpacity,
                                  AnnotationLineEndStyle beginEdjeType,
                                  AnnotationLineEndStyle endEdjeType) {
        mContext = context;
        mAnchorView = anchorView;
        mAnnotationListener = annotationListener;
        mAnnotationType = annotationType;
        mStraightLineBeginEdjeType = beginEdjeType;
        mStraightLineEndEdjeType = endEdjeType;
        mSelectedColor = initialColor;
        mLineSize = initialSize;
        mSelectedOpacity = initialOpacity;

        // initView must run first, because it creates the popup and the inflater that
        // initAnnotationParams uses to build and attach the layout.
        initView();
        initAnnotationParams(null);
        // With no annotation this only hides the four arrows; no position is computed.
        alignPopupOnScreen();
    }

    /**
     * Palette for an existing annotation. Its values are read from annotationObj, then the popup
     * is placed next to rectBound and shown at once; highlights use their own placement rules.
     */
    public AnnotationEditPalletes(ViewerInteractionEvent event,
                                  Context context,
                                  View anchorView,
                                  Rect rectBound,
                                  Annotation annotationObj,
                                  AnnotationListener annotationListener) {
        mContext = context;
        mAnchorView = anchorView;
        mAnnotationListener = annotationListener;

        // Both end style fields are still null here, so for a straight line they are taken from
        // the annotation before the layout is built. initAnnotationParams then reads them again.
        if (mStraightLineBeginEdjeType == null && annotationObj instanceof StraightLine) {
            mStraightLineBeginEdjeType = ((StraightLine) annotationObj).getBeginEdjeType();
        }

        if (mStraightLineEndEdjeType == null && annotationObj instanceof StraightLine) {
            mStraightLineEndEdjeType = ((StraightLine) annotationObj).getEndEdjeType();
        }
        initView();


        initAnnotationParams(annotationObj);

        // Highlights are placed by screen quarter around the text; every other type uses the
        // visible-edge placement.
        if (annotationObj instanceof HighlightAnnotation) {
            alignHighlightOnScreen(event, rectBound);
        } else {
            alignPopupOnScreen(rectBound);
        }
    }

    /**
     * Creates the popup window and reads screen and bar sizes. It must run before any layout is
     * inflated or positioned.
     */
    private void initView() {
        mPopWindow = new PopupWindow(mContext);

        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // A touch outside the popup dismisses it and consumes the event; all other touches go on
        // to the popup's own views.
        mPopWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (mPopWindow != null) {
                        mPopWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });

        // Every dismissal goes through onPopupDismiss, whether it comes from an outside touch,
        // delete, move or dismissColorPallete.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                onPopupDismiss();
            }
        });

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mScreenWt = mWindowManager.getDefaultDisplay().getWidth();
        mScreenHt = mWindowManager.getDefaultDisplay().getHeight();

        mDisplayMetrics = new DisplayMetrics();
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();

        TypedValue tv = new TypedValue();
        // From Honeycomb on, the framework actionBarSize attribute is used; before that, the app's
        // own attribute. If neither resolves, UMAST stays 0 and so does LMAST.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                UMAST = TypedValue.complexToDimensionPixelSize(tv.data, mDisplayMetrics);
            }
        } else {
            if (mContext.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                UMAST = TypedValue.complexToDimensionPixelSize(tv.data, mDisplayMetrics);
            }
        }

        // LMAST is computed before the status bar is added, so only UMAST includes it. For
        // example, an action bar of 168 px and a status bar of 72 px give LMAST 336 and UMAST 240.
        LMAST = 2 * UMAST;
        UMAST += getStatusBarHeight();

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the annotation's state into the selection fields and inflates the layout for its
     * type. It then fills the author and date row and attaches the measured view to the popup.
     * With null, the values stored by the first constructor are kept.
     */
    private void initAnnotationParams(Annotation annotationObj) {
        mSimpleDateFormat = new SimpleDateFormat(mDateFormatString);

        // A new annotation is always editable and gets the current time as its date, although the
        // date row is hidden further down.
        if (annotationObj == null) {
            mCanEdit = true;
            mAnnotationUserId = "";
            mLastModifiedDate = mSimpleDateFormat.format(new Date().getTime());
        } else if (annotationObj instanceof StraightLine) {
            mAnnotation = (AbsBaseAnnotation) annotationObj;
            mAnnotationType = AnnotationType.LINE;

            mCanEdit = mAnnotation.isEditable();
            mAnnotationUserId = mAnnotation.getUserAddress();

            mLineSize = ((StraightLine) mAnnotation).getLineWidth();
            mSelectedColor = AnnotationUtils.getColorForFreeDrawing(
                    mContext, mAnnotation.getAnnotationColor());
            mSelectedOpacity = ((StraightLine) mAnnotation).getLineOpacity();
            mStraightLineBeginEdjeType = ((StraightLine) mAnnotation).getBeginEdjeType();
            mStraightLineEndEdjeType = ((StraightLine) mAnnotation).getEndEdjeType();

            mLastModifiedDate = mSimpleDateFormat.format(mAnnotation
                    .getLastModifiedDate().getTime());
        } else if (annotationObj instanceof FreeDrawing) {
            mAnnotation = (AbsBaseAnnotation) annotationObj;
            mAnnotationType = AnnotationType.FREE_DRAWING;

            mCanEdit = mAnnotation.isEditable();
            mAnnotationUserId = mAnnotation.getUserAddress();

            mLineSize = ((FreeDrawing) mAnnotation).getLineWidth();
            mSelectedColor = AnnotationUtils.getColorForFreeDrawing(
                    mContext, mAnnotation.getAnnotationColor());
            mSelectedOpacity = ((FreeDrawing) mAnnotation).getLineOpacity();

            mLastModifiedDate = mSimpleDateFormat.format(mAnnotation
                    .getLastModifiedDate().getTime());
        } else if (annotationObj instanceof HighlightAnnotation) {
            // Highlights read only their color, through the highlight conversion, so it can match
            // the highlight button keys. Width and opacity keep their defaults.
            mAnnotation = (AbsBaseAnnotation) annotationObj;
            mAnnotationType = AnnotationType.HIGHLIGHT;

            mCanEdit = mAnnotation.isEditable();
            mAnnotationUserId = mAnnotation.getUserAddress();
            mSelectedColor = AnnotationUtils.getColorForHighlight(
                    mContext, mAnnotation.getAnnotationColor());

            mLastModifiedDate = mSimpleDateFormat.format(mAnnotation
                    .getLastModifiedDate().getTime());
        }

        // Free drawing gets the opacity row only when the SDK flag allows it, and highlight and
        // text comment share one layout. Each setup method assigns mRootView, which everything
        // after this depends on.
        if (AnnotationType.FREE_DRAWING == mAnnotationType) {
            if(ValnoroSDKUtils.isSupportsAnnotationOpacity) {
                setFreeDrawingPopupView(R.layout.annotation_edit_popup_opacity);
                enableOpacitySupport(true);
            } else
                setFreeDrawingPopupView(R.layout.annotation_edit_popup);
        } else if (AnnotationType.HIGHLIGHT == mAnnotationType) {
            setHighlightPopupView(R.layout.edit_highlight_popup);
        } else if (AnnotationType.TEXT_COMMENT == mAnnotationType) {
            setHighlightPopupView(R.layout.edit_highlight_popup);
        }

        // A line always gets its own layout with the opacity row.
        if(AnnotationType.LINE == mAnnotationType){
            setStraightLinePopupView(R.layout.annotation_edit_popup_straight_line);
            enableOpacitySupport(true);
        }

        // These views are looked up in whichever layout was inflated above. The arrows are kept in
        // fields for the placement code and the drag handler.
        TextView tvUserId = (TextView) mRootView.findViewById(R.id.tvUserId);
        TextView tvModifiedDate = (TextView) mRootView.findViewById(R.id.tvModifiedDate);
        mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
        mArrowLeft = (ImageView) mRootView.findViewById(R.id.arrow_left);
        mArrowRight = (ImageView) mRootView.findViewById(R.id.arrow_right);

        // A new annotation gets a plain popup background with no author, date or arrows.
        if (mAnnotation == null) {
            mRootView.setBackgroundResource(R.drawable.background_popup);
            tvUserId.setVisibility(View.GONE);
            tvModifiedDate.setVisibility(View.GONE);
            mArrowRight.setVisibility(View.GONE);
            mArrowLeft.setVisibility(View.GONE);
            mArrowDown.setVisibility(View.GONE);
            mArrowUp.setVisibility(View.GONE);
        } else {
            // If the value has exactly one comma, the trimmed part after it is shown; with no
            // comma or several, the trimmed part before the first comma. Either way the author
            // prefix string goes in front.
            String arr[] = mAnnotationUserId.split(",");
            if (arr.length == 2) {
                mAnnotationUserId = mContext.getString(R.string.annotation_author_name_prefix) + arr[1].trim();
            } else {
                mAnnotationUserId = mContext.getString(R.string.annotation_author_name_prefix) + arr[0].trim();
            }
            // Text of 31 characters or more, prefix included, is shortened to its first 15 and
            // last 15 characters joined by three dots.
            tvUserId.setText(mAnnotationUserId.replaceFirst("(.{15}).+(.{15})", "$1...$2"));
            tvModifiedDate.setText(mLastModifiedDate);

            // Dragging the author row moves the whole popup.
            LinearLayout mLayoutdtls = (LinearLayout) mRootView.findViewById(R.id.layout_userdtls);
            mLayoutdtls.setOnTouchListener(onTouchListener());
        }

        // Measuring here gives the measured width and height that the placement methods and show
        // rely on before the popup is ever drawn.
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setContentView(mRootView);
        mPopWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Drag handler. ACTION_DOWN stores the finger's offset from the popup's screen position, and
     * each ACTION_MOVE moves the popup so the offset stays fixed. For example, a touch at raw x
     * 500 on a popup at x 420 stores 80, and a move to 600 puts the popup at 520.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();

                int xy[] = new int[2];

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        mPopWindow.getContentView().getLocationOnScreen(xy);
                        xDelta = X - xy[0];
                        yDelta = Y - xy[1];

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Width and height -1 keep the current size. The arrows are hidden because
                        // after a move they no longer point at the annotation.
                        mPopWindow.update(X - xDelta, Y - yDelta, -1, -1, true);
                        mArrowRight.setVisibility(View.GONE);
                        mArrowLeft.setVisibility(View.GONE);
                        mArrowDown.setVisibility(View.GONE);
                        mArrowUp.setVisibility(View.GONE);
                        break;

                }
                // The event is always consumed, so the row keeps receiving the move events.
                return true;
            }
        };
    }

    /**
     * Inflates the highlight layout. An editable annotation gets the color row and a delete
     * button, and delete is hidden again when there is no annotation to delete; a read-only one
     * shows neither.
     */
    private void setHighlightPopupView(int viewRes) {
        mRootView = (ViewGroup) mInflater.inflate(viewRes, null);
        LinearLayout mLayoutColors = (LinearLayout) mRootView
                .findViewById(R.id.layout_colors);

        if (mCanEdit) {
            mLayoutColors.setVisibility(View.VISIBLE);
            initHighlightColorButtons();

            mBtnDelete = (ImageView) mRootView.findViewById(R.id.btnDelete);
            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnDelete.setOnClickListener(mOnClickListener);

            if (mAnnotation == null)
                mBtnDelete.setVisibility(View.GONE);

        } else {
            mLayoutColors.setVisibility(View.GONE);
            mBtnDelete = (ImageView) mRootView.findViewById(R.id.btnDelete);
            mBtnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the four highlight color resources to their buttons. These buttons use the highlight
     * listener, so a click stores a highlight color rather than a drawing color.
     */
    private void initHighlightColorButtons() {
        mColorButtons = new HashMap<>();
        Button mButton;
        Resources resources = mContext.getResources();

        mButton = (Button) mRootView.findViewById(R.id.btnColorRed);
        mButton.setOnClickListener(mOnHighlightColorSelectListener);
        mColorButtons.put(resources.getColor(R.color.highlight_red), mButton);

        mButton = (Button) mRootView.findViewById(R.id.btnColorYellow);
        mButton.setOnClickListener(mOnHighlightColorSelectListener);
        mColorButtons.put(resources.getColor(R.color.highlight_yellow), mButton);

        mButton = (Button) mRootView.findViewById(R.id.btnColorGreen);
        mButton.setOnClickListener(mOnHighlightColorSelectListener);
        mColorButtons.put(resources.getColor(R.color.highlight_green), mButton);

        mButton = (Button) mRootView.findViewById(R.id.btnColorBlue);
        mButton.setOnClickListener(mOnHighlightColorSelectListener);
        mColorButtons.put(resources.getColor(R.color.highlight_blue), mButton);

        setColorBtnSelected(mSelectedColor);
    }

    /**
     * Six drawing colors, all routed to mOnClickListener. The keys are resolved color ints, so the
     * initial selection shows only when mSelectedColor equals one of these resource colors
     * exactly.
     */
    private void initColorButtons() {
        mColorButtons = new HashMap<>();
        Button mButton;
        Resources resources = mContext.getResources();

        mButton = (Button) mRootView.findViewById(R.id.btnColorRed);
        mButton.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_red), mButton);

        mButton = (Button) mRootView.findViewById(R.id.btnColorYellow);
        mButton.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_yellow), mButton);

        mButton = (Button) mRootView.findViewById(R.id.btnColorGreen);
        mButton.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_green), mButton);

        mButton = (Button) mRootView.findViewById(R.id.btnColorBlue);
        mButton.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_blue), mButton);

        mButton = (Button) mRootView.findViewById(R.id.btnColorBlack);
        mButton.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_black), mButton);

        mButton = (Button) mRootView.findViewById(R.id.btnColorWhite);
        mButton.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_white), mButton);

        setColorBtnSelected(mSelectedColor);
    }


    /**
     * Opacity buttons keyed by the fraction each one applies: 0.25, 0.5, 0.75 and 1.
     */
    private void initOpacityButtons() {
        mOpacityButtons = new HashMap<>();

        ImageView mButton;

        mButton = (ImageView) mRootView.findViewById(R.id.btnOpacity25);
        mButton.setOnClickListener(onOpacityBtnClickListener);
        mOpacityButtons.put(.25f, mButton);

        mButton = (ImageView) mRootView.findViewById(R.id.btnOpacity50);
        mButton.setOnClickListener(onOpacityBtnClickListener);
        mOpacityButtons.put(.50f, mButton);

        mButton = (ImageView) mRootView.findViewById(R.id.btnOpacity75);
        mButton.setOnClickListener(onOpacityBtnClickListener);
        mOpacityButtons.put(.75f, mButton);

        mButton = (ImageView) mRootView.findViewById(R.id.btnOpacity100);
        mButton.setOnClickListener(onOpacityBtnClickListener);
        mOpacityButtons.put(1f, mButton);

        setTranparecyBtnSelected(mSelectedOpacity);
    }

    /**
     * Marks the chosen opacity and writes it into a free drawing or straight line being edited,
     * then marks that annotation dirty. With no annotation, only the listener call runs, and it
     * receives a null annotation.
     */
    private void applyOpacity(float opacity) {
        setTranparecyBtnSelected(opacity);
        if (mAnnotation != null) {
            if (mAnnotation instanceof FreeDrawing) {
                ((FreeDrawing) mAnnotation).setLineOpacity(opacity);
            }
            if (mAnnotation instanceof StraightLine) {
                ((StraightLine) mAnnotation).setLineOpacity(opacity);
            }
            mAnnotationListener.onAnnotationEdit();
            isAnnotationDirty = true;
        }
        if(mAnnotationListener != null){
            mAnnotationListener.onAnnotationLineOpacityChange(mAnnotation, opacity, mAnnotationType);
        }
    }

    /**
     * Float keys are unboxed and compared exactly. An opacity of 0.75 selects the 75 button, while
     * any value not among the four leaves all four unselected.
     */
    private void setTranparecyBtnSelected(float opacity) {
        for (Map.Entry<Float, ImageView> pixels : mOpacityButtons.entrySet()) {
            if (pixels.getKey() == opacity) {
                pixels.getValue().setSelected(true);
            } else {
                pixels.getValue().setSelected(false);
            }
        }
    }

    /**
     * The keys are the LINE_WIDTH constants; setSizeBtnSelected then marks the button equal to
     * mLineSize.
     */
    private void initLineSizeButtons() {
        mPixelButtonList = new HashMap<>();
        FreeDrawingPixelView mPixelButton;

        mPixelButton = (FreeDrawingPixelView) mRootView.findViewById(R.id.btnSize1px);
        mPixelButton.setOnClickListener(mOnClickListener);
        mPixelButtonList.put(AnnotationEditPalletes.LINE_WIDTH_ONE, mPixelButton);

        mPixelButton = (FreeDrawingPixelView) mRootView.findViewById(R.id.btnSize3px);
        mPixelButton.setOnClickListener(mOnClickListener);
        mPixelButtonList.put(AnnotationEditPalletes.LINE_WIDTH_THREE, mPixelButton);

        mPixelButton = (FreeDrawingPixelView) mRootView.findViewById(R.id.btnSize5px);
        mPixelButton.setOnClickListener(mOnClickListener);
        mPixelButtonList.put(AnnotationEditPalletes.LINE_WIDTH_FIVE, mPixelButton);

        mPixelButton = (FreeDrawingPixelView) mRootView.findViewById(R.id.btnSize9px);
        mPixelButton.setOnClickListener(mOnClickListener);
        mPixelButtonList.put(AnnotationEditPalletes.LINE_WIDTH_NINE, mPixelButton);

        setSizeBtnSelected(mLineSize);
    }

    /**
     * Inflates the given free drawing layout and shows the color and size rows when editable.
     * Delete and move are wired only for an existing annotation; otherwise their row is hidden. A
     * read-only annotation hides all three rows.
     */
    public void setFreeDrawingPopupView(int type) {
        mRootView = (ViewGroup) mInflater.inflate(type, null);
        LinearLayout mLayoutColors = (LinearLayout) mRootView.findViewById(R.id.layout_colors);
        LinearLayout mLayoutPencilSize = (LinearLayout) mRootView.findViewById(R.id.layout_pencil_size);
        LinearLayout mLayoutDelete = (LinearLayout) mRootView.findViewById(R.id.layout_delete);

        if (mCanEdit) {
            mLayoutColors.setVisibility(View.VISIBLE);
            mLayoutPencilSize.setVisibility(View.VISIBLE);
            initColorButtons();
            initLineSizeButtons();

            if (mAnnotation == null) {
                mLayoutDelete.setVisibility(View.GONE);
            } else {
                mBtnDelete = (ImageView) mRootView.findViewById(R.id.btnDelete);
                mBtnDelete.setOnClickListener(mOnClickListener);
                mBtnMove = (ImageView) mRootView.findViewById(R.id.btnMove);
                mBtnMove.setOnClickListener(mOnClickListener);
            }
        } else {
            mLayoutPencilSize.setVisibility(View.GONE);
            mLayoutColors.setVisibility(View.GONE);
            mLayoutDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Does the same as the free drawing setup and adds the end style row. initEdjeShapes needs
     * mRootView set here and the end style fields already loaded.
     */
    public void setStraightLinePopupView(int type) {
        mRootView = (ViewGroup) mInflater.inflate(type, null);
        LinearLayout mLayoutColors = (LinearLayout) mRootView.findViewById(R.id.layout_colors);
        LinearLayout mLayoutPencilSize = (LinearLayout) mRootView.findViewById(R.id.layout_pencil_size);
        LinearLayout mLayoutDelete = (LinearLayout) mRootView.findViewById(R.id.layout_delete);
        LinearLayout mLayoutEdjeType = (LinearLayout) mRootView.findViewById(R.id.layout_edje_type);

        if (mCanEdit) {
            mLayoutColors.setVisibility(View.VISIBLE);
            mLayoutPencilSize.setVisibility(View.VISIBLE);
            mLayoutEdjeType.setVisibility(View.VISIBLE);
            initColorButtons();
            initLineSizeButtons();
            initEdjeShapes();

            if (mAnnotation == null) {
                mLayoutDelete.setVisibility(View.GONE);
            } else {
                mBtnDelete = (ImageView) mRootView.findViewById(R.id.btnDelete);
                mBtnDelete.setOnClickListener(mOnClickListener);
                mBtnMove = (ImageView) mRootView.findViewById(R.id.btnMove);
                mBtnMove.setOnClickListener(mOnClickListener);
            }
        } else {
            mLayoutPencilSize.setVisibility(View.GONE);
            mLayoutColors.setVisibility(View.GONE);
            mLayoutDelete.setVisibility(View.GONE);
            mLayoutEdjeType.setVisibility(View.GONE);
        }
    }

    /**
     * Shows and wires the opacity row for editable annotations; false leaves the layout untouched.
     * It searches mRootView, so the layout must already be inflated.
     */
    private void enableOpacitySupport(boolean enableOpacity) {
        if (enableOpacity) {
            LinearLayout mLayoutOpacity = (LinearLayout)
                    mRootView.findViewById(R.id.layout_opacity);
            if (mCanEdit) {
                mLayoutOpacity.setVisibility(View.VISIBLE);
                initOpacityButtons();
            } else {
                mLayoutOpacity.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Picks the side of the rectangle that is visible, then places and shows the popup there.
     */
    private void alignPopupOnScreen(Rect grandParentRectBound) {
        RectBoundVisibility visible = getVisibleLineForRect(grandParentRectBound);
        positionPopupWindow(grandParentRectBound, visible);
    }

    /**
     * Computes the popup's screen x and y and the arrow offset for the chosen side, then shows the
     * popup. x and y start at the rectangle's left and bottom, never below
     * ORIGIN_POP_WINDOW_OFFSET, and each branch replaces what it needs.
     */
    private void positionPopupWindow(Rect grandParentRectBound,
                                     RectBoundVisibility visible) {

        /** Get width,height of popUpView to be inflated */
        int popUpViewWidth = mRootView.getMeasuredWidth();
        int popUpViewHeight = mRootView.getMeasuredHeight();

        /**
         * @x and @y are points where popUp is displayed on screen
         */

        int x = 0;
        int y = 0;

        // For example, a left edge of 5 becomes 20, while 300 stays 300.
        x = (grandParentRectBound.left > ORIGIN_POP_WINDOW_OFFSET) ?
                grandParentRectBound.left : ORIGIN_POP_WINDOW_OFFSET;

        y = (grandParentRectBound.bottom > ORIGIN_POP_WINDOW_OFFSET) ?
                grandParentRectBound.bottom : ORIGIN_POP_WINDOW_OFFSET;

        int marginLeft = 0;
        int arrowDownHeight = mArrowDown.getMeasuredHeight();
        int arrowUpHeight = mArrowUp.getMeasuredHeight();
        int leftArrowHeight = mArrowLeft.getMeasuredHeight();
        int rightArrowHeight = mArrowRight.getMeasuredHeight();


        /*Align down with margin for arrow */
        if (visible == RectBoundVisibility.BOTTOM) {
            // The arrow is centered on the part of the rectangle that the popup overlaps
            // horizontally.
            marginLeft = getLeftMarginForArrow(grandParentRectBound, x, popUpViewWidth);

            /** below center margin for arrow */
            if (grandParentRectBound.bottom > (ORIGIN_POP_WINDOW_OFFSET + popUpViewHeight + arrowDownHeight)) {
                // When the popup and its arrow fit above the rectangle's bottom, y stays at the
                // bottom and the arrow points down. For example, bottom 800 with a 300 px popup
                // and a 30 px arrow passes, because 800 exceeds 20 + 300 + 30.
                y = grandParentRectBound.bottom;
                showArrowDown(marginLeft);
            } else if (popUpViewHeight > (grandParentRectBound.top - grandParentRectBound.bottom)) {
                // Otherwise y is moved down by the popup height and the arrow points up.
                y = grandParentRectBound.top + popUpViewHeight;
                showArrowUp(marginLeft);
            } else {
                y = grandParentRectBound.bottom + popUpViewHeight;
                showArrowUp(marginLeft);
            }
        }

        /* Align Top with margin for arrow */
        if (visible == RectBoundVisibility.TOP) {
            // y moves down by the popup height with an up arrow only while there is room below the
            // top for LMAST, the edge offset, the popup and its arrow. Otherwise y stays at the
            // top with a down arrow.
            marginLeft = getLeftMarginForArrow(grandParentRectBound, x, popUpViewWidth);
            /** up from center margin for arrow */

            if (grandParentRectBound.top < (mScreenHt - (LMAST + ORIGIN_POP_WINDOW_OFFSET + popUpViewHeight + arrowUpHeight))) {
                y = grandParentRectBound.top + popUpViewHeight;
                showArrowUp(marginLeft);
            } else {
                y = grandParentRectBound.top;
                showArrowDown(marginLeft);
            }
        }

        /* Align Left with margin for arrow */
        if (visible == RectBoundVisibility.LEFT) {
            // For side placement, the arrow's top margin comes from getTopMarginForArrow, passing
            // the left arrow's width for both sides.
            y = getTopMarginForArrow(grandParentRectBound, y, popUpViewHeight, mArrowLeft.getMeasuredWidth());

            if ((popUpViewWidth < grandParentRectBound.left)
                    && (grandParentRectBound.left < (mScreenWt - ORIGIN_POP_WINDOW_OFFSET))) {
                // The popup goes left of the rectangle with a right-pointing arrow when it fits
                // between the screen edge and the rectangle. Otherwise it starts at the
                // rectangle's left with a left arrow.
                x = grandParentRectBound.left - popUpViewWidth;
                showArrowRight(y);
            } else {
                x = grandParentRectBound.left;
                showArrowLeft(y);
            }
            // The arrow margin was computed from the seeded y; the popup's own y is then reset to
            // half the screen height.
            y = mScreenHt / 2;
        }

        /* Align Right with margin for arrow */
        if (visible == RectBoundVisibility.RIGHT) {
            y = getTopMarginForArrow(grandParentRectBound, y, popUpViewHeight, mArrowLeft.getMeasuredWidth());

            // For example, on a 1080 px screen a 400 px popup goes to the right of any rectangle
            // whose right edge is under 660.
            if (grandParentRectBound.right < (mScreenWt - ORIGIN_POP_WINDOW_OFFSET - popUpViewWidth)) {
                x = grandParentRectBound.right;
                showArrowLeft(y);
            } else {
                x = grandParentRectBound.right - popUpViewWidth;
                showArrowRight(y);
            }
            y = mScreenHt / 2;
        }

        /* Anchor is completely covered. fall back */
        if (visible == RectBoundVisibility.CENTER) {
            // Fallback when no edge is visible: the popup is centered horizontally just under the
            // top bars. With a 1080 px screen and a 400 px popup, x is 540 - 220 + 20 = 340.
            y = ORIGIN_POP_WINDOW_OFFSET + UMAST;
            x = (mScreenWt / 2) - ((popUpViewWidth / 2) + ORIGIN_POP_WINDOW_OFFSET) + ORIGIN_POP_WINDOW_OFFSET;
            showArrowUp(getLeftMarginForArrow(grandParentRectBound, x, popUpViewWidth));
        }

        // An editable palette is raised by half its height or by the maximum height available for
        // the anchor, whichever is larger. A read-only popup is shown at y unchanged.
        int maxAvlblHt = mPopWindow.getMaxAvailableHeight(mAnchorView);
        if (mCanEdit) {
            mPopWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY,
                    x, y - Math.max(popUpViewHeight / 2, maxAvlblHt));
        } else {
            mPopWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY,
                    x, y);
        }
    }

    /**
     * Checks the edges in a fixed order and returns the first that lies on screen, so the bottom
     * wins whenever it is visible. With a 1920 px screen and LMAST 336, a bottom of 500 gives
     * BOTTOM, while bottom 1700 with top 1500 gives TOP.
     */
    private RectBoundVisibility getVisibleLineForRect(Rect grandParentRectBound) {

        /*Check for Bottom margin */
        if (grandParentRectBound.bottom > 0
                && grandParentRectBound.bottom < (mScreenHt - LMAST)) {
            return RectBoundVisibility.BOTTOM;
        }

        /* Check for Top margin */
        if (grandParentRectBound.top > 0
                && grandParentRectBound.top < (mScreenHt - LMAST)) {
            return RectBoundVisibility.TOP;
        }

        /* Check for left margin */
        if (grandParentRectBound.left > 0
                && grandParentRectBound.left < mScreenWt) {
            return RectBoundVisibility.LEFT;
        }

        /* Check for Right margin */
        if (grandParentRectBound.right > 0
                && grandParentRectBound.right < mScreenWt) {
            return RectBoundVisibility.RIGHT;
        }

        /* default center position */
        return RectBoundVisibility.CENTER;
    }

    /**
     * The margin is written straight into the arrow's current layout params. The cast requires
     * those params to be MarginLayoutParams.
     */
    private void showArrowUp(int x) {
        mArrowUp.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowUp
                .getLayoutParams();
        param.leftMargin = x;
    }

    private void showArrowDown(int x) {
        mArrowDown.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowDown
                .getLayoutParams();
        param.leftMargin = x;
    }

    /**
     * Right and left arrows take a top margin instead, which places them along the popup's side.
     */
    private void showArrowRight(int y) {
        mArrowRight.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowRight
                .getLayoutParams();
        param.topMargin = y;
    }

    private void showArrowLeft(int y) {
        mArrowLeft.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowLeft
                .getLayoutParams();
        param.topMargin = y;
    }

    /**
     * Returns the arrow's left margin inside the popup, so the arrow points at the horizontal
     * overlap between the rectangle and the popup's span. The popup spans popWindowPostionX to
     * popWindowPostionX plus popUpViewWidth.
     */
    private int getLeftMarginForArrow(Rect grandParentRectBound,
                                      int popWindowPostionX, int popUpViewWidth) {
        int marginLeft = 0;

        // Anchor lies horizontally within the popup
        if (popWindowPostionX <= grandParentRectBound.left
                && grandParentRectBound.right <= popWindowPostionX
                + popUpViewWidth) {
            // Rectangle fully inside the popup: the margin is its center relative to the popup.
            // Popup x 100, width 300 and a rectangle from 100 to 200 give 0 + 50 = 50. The space
            // right of the rectangle, 980 on a 1080 screen, exceeds 250, so 50 stays.
            int width = grandParentRectBound.right - grandParentRectBound.left;
            marginLeft = grandParentRectBound.left - popWindowPostionX
                    + width / 2;
            int leftSideMarg = mScreenWt - grandParentRectBound.left;
            int tempWidth = popUpViewWidth - marginLeft;
            // When the popup part right of the arrow is wider than the screen space right of the
            // rectangle's left edge, the margin grows by the difference.
            if (tempWidth > leftSideMarg) {
                marginLeft = marginLeft + (tempWidth - leftSideMarg);
            }
        } else if (popWindowPostionX > grandParentRectBound.left
                && grandParentRectBound.right <= popWindowPostionX
                + popUpViewWidth) {
            // Rectangle starting left of the popup: the arrow sits halfway into the overlap. For
            // example, right 260 with popup x 200 gives 30.
            marginLeft = grandParentRectBound.right - popWindowPostionX;
            marginLeft = marginLeft / 2;
        } else if (popWindowPostionX <= grandParentRectBound.left
                && grandParentRectBound.right > popWindowPostionX
                + popUpViewWidth) {
            // Rectangle running past the popup's right edge: the margin is the gap from the
            // popup's left plus half the overlap. Popup x 100, width 300 and rectangle left 250
            // give 150 + 75 = 225.
            int anchorLeftMargin = grandParentRectBound.left
                    - popWindowPostionX;
            marginLeft = popWindowPostionX + popUpViewWidth
                    - grandParentRectBound.left;
            marginLeft = marginLeft / 2;
            marginLeft += anchorLeftMargin;
        } else if (popWindowPostionX > grandParentRectBound.left
                && grandParentRectBound.right > popWindowPostionX
                + popUpViewWidth) {
            // Rectangle wider than the popup on both sides: the arrow is centered. Any other
            // arrangement leaves 0.
            marginLeft = popUpViewWidth / 2;
        }

        return marginLeft;
    }

    /**
     * Side chosen for the popup. The general placement yields BOTTOM, TOP, LEFT, RIGHT or CENTER;
     * the highlight placement yields LEFT, RIGHT or INBOUND.
     */
    private enum RectBoundVisibility {
        BOTTOM, TOP, LEFT, RIGHT, CENTER, INBOUND
    }

    /**
     * Non-zero only when the popup y is at or below the rectangle's bottom and the popup ends
     * above its top. The arrow is then centered on the popup's side: a 300 px popup and 40 px
     * arrow give 130.
     */
    private int getTopMarginForArrow(Rect grandParentRectBound,
                                     int popwindowPositionY, int popUpViewHeight, int arrowHeight) {
        int marginTop = 0;
        if (popwindowPositionY >= grandParentRectBound.bottom
                && popwindowPositionY + popUpViewHeight < grandParentRectBound.top) {
            marginTop = (popUpViewHeight / 2) - (arrowHeight / 2);
        }
        return marginTop;
    }

    /**
     * Each opacity button applies its own fraction; other ids are ignored.
     */
    private View.OnClickListener onOpacityBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int viewId = v.getId();

            switch (viewId) {
                case R.id.btnOpacity25:
                    applyOpacity(.25f);
                    break;
                case R.id.btnOpacity50:
                    applyOpacity(.50f);
                    break;
                case R.id.btnOpacity75:
                    applyOpacity(.75f);
                    break;
                case R.id.btnOpacity100:
                    applyOpacity(1.0f);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A highlight color click stores the resolved highlight resource color and passes the ColorDto
     * from getHighlightColorDtoForUpload to applyColor. applyColor derives the annotation color
     * from mSelectedColor again.
     */
    private View.OnClickListener mOnHighlightColorSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int viewId = v.getId();

            switch (viewId) {
                case R.id.btnColorBlue:
                    mSelectedColor = mContext.getResources().getColor(R.color.highlight_blue);
                    applyColor(AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
                    break;
                case R.id.btnColorGreen:
                    mSelectedColor = mContext.getResources().getColor(R.color.highlight_green);
                    applyColor(AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
                    break;
                case R.id.btnColorYellow:
                    mSelectedColor = mContext.getResources().getColor(R.color.highlight_yellow);
                    applyColor(AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
                    break;
                case R.id.btnColorRed:
                    mSelectedColor = mContext.getResources().getColor(R.color.highlight_red);
                    applyColor(AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles drawing colors, sizes, delete and move for the free drawing and line layouts. Delete
     * and move close the popup afterwards, which triggers onPopupDismiss.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int viewId = v.getId();

            switch (viewId) {
                case R.id.btnColorBlue:
                    // mSelectedColor must be set before applyColor, which marks the buttons and
                    // derives the annotation color from it.
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_blue);
                    applyColor(AnnotationColor.getColorIOSBlueForFreeDrawing());
                    break;
                case R.id.btnColorGreen:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_green);
                    applyColor(AnnotationColor.getColorIOSGreenForFreeDrawing());
                    break;
                case R.id.btnColorYellow:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_yellow);
                    applyColor(AnnotationColor.getColorIOSYellowForFreeDrawing());
                    break;
                case R.id.btnColorRed:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_red);
                    applyColor(AnnotationColor.getColorIOSRedForFreeDrawing());
                    break;
                case R.id.btnSize1px:
                    applySize(LINE_WIDTH_ONE);
                    break;
                case R.id.btnSize3px:
                    applySize(LINE_WIDTH_THREE);
                    break;
                case R.id.btnSize5px:
                    applySize(LINE_WIDTH_FIVE);
                    break;
                case R.id.btnSize9px:
                    applySize(LINE_WIDTH_NINE);
                    break;
                case R.id.btnDelete:
                    deleteAnnotation();
                    dismissColorPallete();
                    break;
                case R.id.btnMove:
                    moveAnnotation();
                    dismissColorPallete();
                    break;
                case R.id.btnColorBlack:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_black);
                    applyColor(AnnotationColor.getColorIOSBlackForFreeDrawing());
                    break;
                case R.id.btnColorWhite:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_white);
                    applyColor(AnnotationColor.getColorIOSWhiteForFreeDrawing());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles a line's end style buttons. The side buttons open or close the shape picker for the
     * left or right end as seen on screen, and the shape buttons set that end's style. The change
     * is then reported, the annotation marked dirty and the buttons rebuilt by initEdjeShapes.
     */
    private View.OnClickListener onEdjeBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int viewId = v.getId();

            if (mAnnotationType != AnnotationType.LINE) return;

            // All seven buttons are cleared first; initEdjeShapes at the end repaints the selected
            // ones.
            ImageView rectImg = (ImageView) mRootView.findViewById(R.id.btnRectEdje);
            rectImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView circImg = (ImageView) mRootView.findViewById(R.id.btnCircleEdje);
            circImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView arIm = (ImageView) mRootView.findViewById(R.id.btnArrowEdje);
            arIm.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView chvrImg = (ImageView) mRootView.findViewById(R.id.btnChevronEdje);
            chvrImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView rightImg = (ImageView) mRootView.findViewById(R.id.btnRightEdje);
            rightImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView noneImg = (ImageView) mRootView.findViewById(R.id.btnNonetEdje);
            noneImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView leftImg = (ImageView) mRootView.findViewById(R.id.btnLeftEdje);
            leftImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

            // Without an annotation the line is treated as running left to right, from x 0 to x 1,
            // so the begin style is the left end.
            PointDto start = new PointDto(); start.setX(0);
            PointDto end = new PointDto(); end.setX(1);
            AnnotationLineEndStyle target = mStraightLineBeginEdjeType;
            AnnotationLineEndStyle altTarget = mStraightLineEndEdjeType;

            // A stored line whose second point lies left of its first is drawn reversed. Its end
            // style then belongs to the left side and its begin style to the right.
            if(mAnnotation != null){
                List<PointDto> stroks =
                        ((StraightLine) mAnnotation)
                                .getFreeElements().get(0).getStrokedPathPoints();
                // A line without exactly two stroked points is left unchanged, and nothing is
                // reported.
                if(stroks == null || stroks.size()!=2) return;
                start = stroks.get(0);
                end = stroks.get(1);
                if(end.getX() < start.getX()){
                    target = ((StraightLine) mAnnotation).getEndEdjeType();
                    altTarget = ((StraightLine) mAnnotation).getBeginEdjeType();
                }else {
                    target = ((StraightLine) mAnnotation).getBeginEdjeType();
                    altTarget = ((StraightLine) mAnnotation).getEndEdjeType();
                }
            }

            // target now holds the current style of the side being edited: the right end when the
            // right picker is open, otherwise the left end.
            target = mShowRightLineEdje ? altTarget : target;

            // Shape buttons replace target. Side buttons instead swap the shape icons to that
            // side's drawings.
            switch (viewId) {
                case R.id.btnChevronEdje:
                    target = AnnotationLineEndStyle.LE_CLOSED_ARROW;
                    break;
                case R.id.btnArrowEdje:
                    target = AnnotationLineEndStyle.LE_OPEN_ARROW;
                    break;
                case R.id.btnCircleEdje:
                    target = AnnotationLineEndStyle.LE_CIRCLE;
                    break;
                case R.id.btnRectEdje:
                    target = AnnotationLineEndStyle.LE_SQUARE;
                    break;
                case R.id.btnNonetEdje:
                    target = AnnotationLineEndStyle.LE_NONE;
                    break;
                case R.id.btnRightEdje:
                    chvrImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_arrow_hollow_right));
                    arIm.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_arrow_open_right));
                    rectImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_sq_right));
                    circImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_circle_right));
                    break;
                case R.id.btnLeftEdje:
                    chvrImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_arrow_hollow_left));
                    arIm.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_arrow_open_left));
                    rectImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_sq_left));
                    circImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_circle_left));
            }

            // Side buttons only toggle which picker is open; they write no style.
            if(viewId == R.id.btnRightEdje || viewId == R.id.btnLeftEdje){
                if(viewId == R.id.btnRightEdje) {
                    mShowRightLineEdje = !mShowRightLineEdje;
                    if(mShowRightLineEdje) mShowLeftLineEdje = false;
                }
                if(viewId == R.id.btnLeftEdje) {
                    mShowLeftLineEdje = !mShowLeftLineEdje;
                    if(mShowLeftLineEdje) mShowRightLineEdje = false;
                }
            } else if(end.getX() < start.getX()) {
                if (mShowLeftLineEdje) {
                    if(mAnnotation != null) ((StraightLine) mAnnotation).setEndEdjeType(target);
                    mStraightLineEndEdjeType = target;
                } else {
                    ((StraightLine) mAnnotation).setBeginEdjeType(target);
                    if (mAnnotation != null) mStraightLineBeginEdjeType = target;
                }
            }else if (mShowRightLineEdje) {
                if(mAnnotation != null) ((StraightLine) mAnnotation).setEndEdjeType(target);
                mStraightLineEndEdjeType = target;
            } else {
                if(mAnnotation != null) ((StraightLine) mAnnotation).setBeginEdjeType(target);
                mStraightLineBeginEdjeType = target;
            }

            // The listener gets both current styles, even when only a picker was toggled.
            mAnnotationListener.onAnnotationEdjeTypeChange(
                    mAnnotation, mStraightLineBeginEdjeType, mStraightLineEndEdjeType);

            mAnnotationListener.onAnnotationEdit();
            isAnnotationDirty = true;
            initEdjeShapes();
        }
    };

    /**
     * Marks the button for mSelectedColor. For an edited annotation it stores mSelectedColor in
     * the color form for its type, notifies an edit and marks the annotation dirty. The color
     * change is reported in every case, with a null annotation for a new one.
     */
    private void applyColor(ColorDto color) {
        setColorBtnSelected(mSelectedColor);

        // The annotation's color is written only when a listener exists.
        if (mAnnotation != null) {
            if (mAnnotationListener != null) {
                if (mAnnotationType == AnnotationType.FREE_DRAWING) {
                    mAnnotation.setAnnotationColor(
                            AnnotationUtils.getColorDtoForFreeDrawing(mContext, mSelectedColor));
                } else if (mAnnotationType == AnnotationType.HIGHLIGHT) {
                    mAnnotation.setAnnotationColor(
                            AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
                } else if (mAnnotationType == AnnotationType.TEXT_COMMENT) {
                    mAnnotation.setAnnotationColor(AnnotationUtils.getColorDtoForTextComment(mContext, mSelectedColor));
                }else if (mAnnotationType == AnnotationType.LINE){
                    mAnnotation.setAnnotationColor(
                            AnnotationUtils.getColorDtoForFreeDrawing(mContext, mSelectedColor));
                }

                mAnnotationListener.onAnnotationEdit();
                isAnnotationDirty = true;
            }
        }

        if(mAnnotationListener != null){
            mAnnotationListener.onAnnotationColorChange(
                    mAnnotation, mAnnotationType, mSelectedColor);
        }
    }

    /**
     * Stores and marks the width. An edited annotation that is not a free drawing is treated as a
     * straight line, since initLineSizeButtons is called only by the free drawing and straight
     * line setups.
     */
    private void applySize(int size) {
        mLineSize = size;
        setSizeBtnSelected(mLineSize);
        if (mAnnotation != null) {
            if(mAnnotation instanceof FreeDrawing)
                ((FreeDrawing) mAnnotation).setLineWidth(size);
            else
                ((StraightLine) mAnnotation).setLineWidth(size);

            mAnnotationListener.onAnnotationEdit();
            isAnnotationDirty = true;
        }
        if(mAnnotationListener != null){
            mAnnotationListener.onAnnotationLineWidthChange(
                    mAnnotation, mLineSize, mAnnotationType);
        }
    }

    /**
     * Integer keys are unboxed before ==, so widths are compared by value. A width not among 1, 3,
     * 5 and 9 leaves every button unselected.
     */
    private void setSizeBtnSelected(int size) {
        for (Map.Entry<Integer, FreeDrawingPixelView> pixels : mPixelButtonList
                .entrySet()) {
            if (pixels.getKey() == size) {
                pixels.getValue().setSelected(true);
            } else {
                pixels.getValue().setSelected(false);
            }
        }
    }

    /**
     * The color int must match exactly, so a converted color that differs in any channel, alpha
     * included, selects nothing.
     */
    private void setColorBtnSelected(int color) {
        for (Map.Entry<Integer, Button> colors : mColorButtons.entrySet()) {
            if (colors.getKey() == color) {
                colors.getValue().setSelected(true);
            } else {
                colors.getValue().setSelected(false);
            }
        }
    }

    /**
     * Only flags the annotation for deletion and reports an edit. The dirty flag makes
     * onPopupDismiss hand the annotation to the listener.
     */
    private void deleteAnnotation() {
        if (mAnnotation != null) {
            if (mAnnotationListener != null) {
                mAnnotation.setDelete(true);
                mAnnotationListener.onAnnotationEdit();
                isAnnotationDirty = true;
            }
        }
    }

    /**
     * Passes a free drawing or straight line to the listener's move handling; other types are
     * ignored.
     */
    private void moveAnnotation() {
        if (mAnnotation != null) {
            if (mAnnotation instanceof FreeDrawing) {
                mAnnotationListener.onAnnotaionMoveClick((FreeDrawing) mAnnotation);
            }
            if (mAnnotation instanceof StraightLine) {
                mAnnotationListener.onAnnotaionMoveClick((StraightLine) mAnnotation);
            }
        }
    }

    /**
     * Closes the popup if one exists; the dismiss listener then runs onPopupDismiss.
     */
    public void dismissColorPallete() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

    /**
     * A dirty annotation is passed back. A straight line also always gets a call with null, after
     * the annotation call when it is dirty. Without an annotation the listener, if set, receives
     * null.
     */
    protected void onPopupDismiss() {
        if (mAnnotation != null) {
            if (isAnnotationDirty) {
                mAnnotationListener.onPopUpWindowDismiss(mAnnotation);
            }
            if (mAnnotation != null && mAnnotation instanceof StraightLine) {
                mAnnotationListener.onPopUpWindowDismiss(null);
            }
        } else {
            if (mAnnotationListener != null) {
                mAnnotationListener.onPopUpWindowDismiss(null);
            }
        }
    }

    /**
     * Looks up the platform status bar height dimension by name and returns 0 when the resource is
     * not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows the new-annotation palette centered horizontally at yPos. With a 1080 px screen and a
     * 400 px popup, x is 340.
     */
    public void show(View view, int xPos, int yPos) {

        int x = (mScreenWt / 2) - (mRootView.getMeasuredWidth() / 2);

        mPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, yPos);
    }

    /**
     * Hides the arrows when there is no annotation, since this palette is not tied to anything on
     * the page.
     */
    private void alignPopupOnScreen() {
        if (mAnnotation == null) {
            mArrowRight.setVisibility(View.GONE);
            mArrowLeft.setVisibility(View.GONE);
            mArrowDown.setVisibility(View.GONE);
            mArrowUp.setVisibility(View.GONE);
        }
    }


    /**
     * Highlights choose a side by screen quarters rather than by visible edges.
     */
    private void alignHighlightOnScreen(ViewerInteractionEvent event, Rect grandParentRectBound) {
        RectBoundVisibility visible = getVisibleLineForHighlightRect(grandParentRectBound);
        positionPopupWindowForHighlight(event, grandParentRectBound, visible);
    }

    /**
     * Applies the same rule as getTopMarginForArrow.
     */
    private int getTopMarginForHighlightArrow(Rect grandParentRectBound,
                                              int popwindowPositionY, int popUpViewHeight, int arrowHeight) {
        int marginTop = 0;
        if (popwindowPositionY >= grandParentRectBound.bottom
                && popwindowPositionY + popUpViewHeight < grandParentRectBound.top) {
            marginTop = (popUpViewHeight / 2) - (arrowHeight / 2);
        }
        return marginTop;
    }

    /**
     * Returns LEFT when the rectangle ends within the left quarter of the screen, RIGHT when it
     * starts within the right quarter, and INBOUND otherwise. On a 1080 px screen that means right
     * below 270 or left above 810.
     */
    private RectBoundVisibility getVisibleLineForHighlightRect(Rect grandParentRectBound) {

        /** left margin */
        if (grandParentRectBound.right < (mScreenWt / 4)) {
            return RectBoundVisibility.LEFT;
        }

        /** right margin */
        if (grandParentRectBound.left > mScreenWt - (mScreenWt / 4)) {
            return RectBoundVisibility.RIGHT;
        }

        /* default center position */
        return RectBoundVisibility.INBOUND;
    }


    /**
     * Places a highlight popup beside the text for LEFT and RIGHT, or above or below it for
     * INBOUND. An editable one is then shown raised by half its height.
     */
    private void positionPopupWindowForHighlight(ViewerInteractionEvent event,
                                                 Rect grandParentRectBound,
                                                 RectBoundVisibility visible) {

        /** Get width,height of popUpView to be inflated */
        int popUpViewWidth = mRootView.getMeasuredWidth();
        int popUpViewHeight = mRootView.getMeasuredHeight();

        /**
         * @x and @y are points where popUp is displayed on screen
         */

        int x;
        int y;

        x = (grandParentRectBound.left > ORIGIN_POP_WINDOW_OFFSET) ?
                grandParentRectBound.left : ORIGIN_POP_WINDOW_OFFSET;

        y = (grandParentRectBound.bottom > ORIGIN_POP_WINDOW_OFFSET) ?
                grandParentRectBound.bottom : ORIGIN_POP_WINDOW_OFFSET;

        int marginTop = 0;
        int arrowDownHeight = mArrowDown.getMeasuredHeight();
        int arrowUpHeight = mArrowUp.getMeasuredHeight();
        int leftArrowHeight = mArrowLeft.getMeasuredHeight();
        int rightArrowHeight = mArrowRight.getMeasuredHeight();

        /*Align Left with margin for arrow */
        if (visible == RectBoundVisibility.LEFT) {
            // The popup goes right of the highlight with a left arrow. In the top fifth of the
            // screen, y moves down by the popup height; elsewhere y sits just below the bottom and
            // the margin reaches the highlight's middle. Popup 300, arrow 40, top 960 and bottom
            // 1000 give y 1050 and margin 300 - (50 + 20) = 230.
            x = grandParentRectBound.right;
            if (grandParentRectBound.top < mScreenHt / 5) {
                y = grandParentRectBound.top + popUpViewHeight - leftArrowHeight / 4;
                marginTop = leftArrowHeight / 2;
            } else {
                y = grandParentRectBound.bottom + (leftArrowHeight + leftArrowHeight / 4);
                marginTop = popUpViewHeight - (y - grandParentRectBound.bottom + ((grandParentRectBound.bottom - grandParentRectBound.top) / 2));
            }
            showArrowLeft(marginTop);
        }

        /* Align Right with margin for arrow */
        if (visible == RectBoundVisibility.RIGHT) {
            // Mirror of LEFT: the popup ends at the highlight's left edge and shows a right arrow.
            x = grandParentRectBound.left - popUpViewWidth;
            if (grandParentRectBound.top < mScreenHt / 5) {
                y = grandParentRectBound.top + popUpViewHeight - rightArrowHeight / 4;
                marginTop = rightArrowHeight / 2;
            } else {
                y = grandParentRectBound.bottom + (rightArrowHeight + rightArrowHeight / 4);
                marginTop = popUpViewHeight - (y - grandParentRectBound.bottom + ((grandParentRectBound.bottom - grandParentRectBound.top) / 2));
            }
            showArrowRight(marginTop);
        }

        /* Anchor lies within the horizontal bounds */
        if (visible == RectBoundVisibility.INBOUND) {
            int marginLeft = 0;

            // x keeps the popup on screen. It is 10 px when the highlight starts off the left
            // edge, and shifts left by the overflow, at least the up arrow's height, past the
            // right edge. Left 900 and width 400 on a 1080 px screen shift by 220 to 680.
            if (grandParentRectBound.left <= 0) {
                x = 10;
            } else if (grandParentRectBound.left + popUpViewWidth > mScreenWt) {
                int diff = 0;
                diff = (grandParentRectBound.left + popUpViewWidth) - mScreenWt;
                if (diff < arrowUpHeight)
                    diff = arrowUpHeight;
                x = grandParentRectBound.left - diff;
            } else {
                x = grandParentRectBound.left;
            }
            boolean showTopArrow = true;
            // Near the top the popup goes below the highlight with an up arrow; otherwise it is
            // placed from the top with a down arrow.
            if (grandParentRectBound.top < mScreenHt / 5) {
                y = grandParentRectBound.bottom + popUpViewHeight + arrowUpHeight;
                showTopArrow = true;
            } else {
                y = grandParentRectBound.top;
                showTopArrow = false;
            }

            // Uses the same overlap rules as getLeftMarginForArrow, without the screen edge
            // correction.
            if (grandParentRectBound.left >= x && grandParentRectBound.right < x + popUpViewWidth) {
                int width = grandParentRectBound.right - grandParentRectBound.left;
                marginLeft = grandParentRectBound.left - x + width / 2;
            } else if (grandParentRectBound.left < x && grandParentRectBound.right < x + popUpViewWidth) {
                int width = grandParentRectBound.right - x;
                marginLeft = width / 2;
            } else if (x < grandParentRectBound.left && grandParentRectBound.right > x + popUpViewWidth) {
                marginLeft = grandParentRectBound.left - x;
            } else {
                marginLeft = popUpViewWidth / 2;
            }

            if (showTopArrow) {
                showArrowUp(marginLeft);
            } else {
                showArrowDown(marginLeft);
            }
        }

        // Editable popups are raised by half their height; read-only ones use y as is.
        if (mCanEdit) {
            mPopWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY,
                    x, y - popUpViewHeight / 2);
        } else {
            mPopWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY,
                    x, y);
        }
    }

    /**
     * True when an existing annotation is being edited rather than settings chosen for a new one.
     */
    public boolean isInEditMode() {
        return mAnnotation != null;
    }

    /**
     * Wires a line's end style buttons and redraws their selection state. The shapes show only
     * while a side picker is open, and sides with a style other than LE_NONE are highlighted. The
     * button matching the open side's style is highlighted too.
     */
    private void initEdjeShapes() {
        if(mAnnotationType != AnnotationType.LINE) return;

        ImageView rectImg = (ImageView) mRootView.findViewById(R.id.btnRectEdje);
        rectImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        rectImg.setOnClickListener(onEdjeBtnClickListener);

        ImageView circImg = (ImageView) mRootView.findViewById(R.id.btnCircleEdje);
        circImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        circImg.setOnClickListener(onEdjeBtnClickListener);

        ImageView arIm = (ImageView) mRootView.findViewById(R.id.btnArrowEdje);
        arIm.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        arIm.setOnClickListener(onEdjeBtnClickListener);

        ImageView chvrImg = (ImageView) mRootView.findViewById(R.id.btnChevronEdje);
        chvrImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        chvrImg.setOnClickListener(onEdjeBtnClickListener);

        ImageView rightImg = (ImageView) mRootView.findViewById(R.id.btnRightEdje);
        rightImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        rightImg.setOnClickListener(onEdjeBtnClickListener);

        ImageView noneImg = (ImageView) mRootView.findViewById(R.id.btnNonetEdje);
        noneImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        noneImg.setOnClickListener(onEdjeBtnClickListener);

        ImageView leftImg = (ImageView) mRootView.findViewById(R.id.btnLeftEdje);
        leftImg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        leftImg.setOnClickListener(onEdjeBtnClickListener);

        // Captured before the automatic side selection below; the recursive call recomputes it
        // with the new flag.
        final boolean someEdjesVisible = mShowRightLineEdje || mShowLeftLineEdje;

        chvrImg.setVisibility(someEdjesVisible ? View.VISIBLE : View.GONE);
        arIm.setVisibility(someEdjesVisible ? View.VISIBLE : View.GONE);
        rectImg.setVisibility(someEdjesVisible   ? View.VISIBLE : View.GONE);
        circImg.setVisibility(someEdjesVisible   ? View.VISIBLE : View.GONE);
        noneImg.setVisibility(someEdjesVisible   ? View.VISIBLE : View.GONE);

        PointDto start = new PointDto(); start.setX(0);
        PointDto end = new PointDto(); end.setX(1);
        AnnotationLineEndStyle target = mStraightLineBeginEdjeType;
        AnnotationLineEndStyle altTarget = mStraightLineEndEdjeType;

        // Uses the same left and right mapping as the click handler: on a reversed line the end
        // style is the left side.
        if(mAnnotation != null){
            List<PointDto> stroks =
                    ((StraightLine) mAnnotation)
                            .getFreeElements().get(0).getStrokedPathPoints();
            // A line without exactly two points returns here, before any shape selection is
            // painted.
            if(stroks == null || stroks.size()!=2) return;
            start = stroks.get(0);
            end = stroks.get(1);
            if(end.getX() < start.getX()){
                target = ((StraightLine) mAnnotation).getEndEdjeType();
                altTarget = ((StraightLine) mAnnotation).getBeginEdjeType();
            }else {
                target = ((StraightLine) mAnnotation).getBeginEdjeType();
                altTarget = ((StraightLine) mAnnotation).getEndEdjeType();
            }
            if(target != AnnotationLineEndStyle.LE_NONE)
                leftImg.setBackgroundColor(mContext.getResources().
                        getColor(R.color.annotation_edge_selected_color));
            if(altTarget != AnnotationLineEndStyle.LE_NONE)
                rightImg.setBackgroundColor(mContext.getResources().
                        getColor(R.color.annotation_edge_selected_color));

            // With no picker open and exactly one end styled, that end's picker opens on its own.
            // The recursion stops because a flag is now set.
            if(!mShowLeftLineEdje && !mShowRightLineEdje) {
                if (altTarget != AnnotationLineEndStyle.LE_NONE &&
                        target == AnnotationLineEndStyle.LE_NONE) {
                    mShowRightLineEdje = true;
                    initEdjeShapes();
                    return;
                }
                if (altTarget == AnnotationLineEndStyle.LE_NONE &&
                        target != AnnotationLineEndStyle.LE_NONE) {
                    mShowLeftLineEdje = true;
                    initEdjeShapes();
                    return;
                }
            }
        }

        // Overwrites the side colors so only the open side stays highlighted, then highlights the
        // shape matching that side's style.
        if (someEdjesVisible) {
            rightImg.setBackgroundColor(mContext.getResources().getColor(
                    mShowRightLineEdje ? R.color.annotation_edge_selected_color : android.R.color.transparent));
            leftImg.setBackgroundColor(mContext.getResources().getColor(
                    mShowLeftLineEdje ? R.color.annotation_edge_selected_color : android.R.color.transparent));

            target = mShowRightLineEdje ? altTarget : target;

            // Without an annotation the styles come from the fields the constructor stored.
            switch (target) {
                case LE_CLOSED_ARROW:
                    chvrImg.setBackgroundColor(mContext.getResources().
                            getColor(R.color.annotation_edge_selected_color));
                    break;
                case LE_CIRCLE:
                    circImg.setBackgroundColor(mContext.getResources().
                            getColor(R.color.annotation_edge_selected_color));
                    break;
                case LE_SQUARE:
                    rectImg.setBackgroundColor(mContext.getResources().
                            getColor(R.color.annotation_edge_selected_color));
                    break;
                case LE_OPEN_ARROW:
                    arIm.setBackgroundColor(mContext.getResources().
                            getColor(R.color.annotation_edge_selected_color));
                    break;
                case LE_NONE:
                    noneImg.setBackgroundColor(mContext.getResources().
                            getColor(R.color.annotation_edge_selected_color));
                    break;
            }
        }
    }
}
