package com.valnoro.android.pdf.viewer.v2;

import android.accounts.Account;
import android.content.SharedPreferences;
import android.graphics.Rect;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.AnnotationType;
import com.valnoro.android.model.ColorDto;
import com.valnoro.android.model.FreeDrawnElements;
import com.valnoro.android.model.PointDto;
import com.valnoro.android.model.annotations.AbsBaseAnnotation;
import com.valnoro.android.model.annotations.Annotation;
import com.valnoro.android.model.annotations.FreeDrawing;
import com.valnoro.android.model.annotations.HighlightAnnotation;
import com.valnoro.android.model.annotations.Rectangle;
import com.valnoro.android.model.annotations.StraightLine;
import com.valnoro.android.model.annotations.TextCommentAnnotation;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.pdf.viewer.AbsPDFViewer;
import com.valnoro.android.pdf.viewer.PDFViewer;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {
	private PDFPage[] mPages;
	private float mScaleFactor = 1;
	int mVisiblePageStartIndex = -1;
	int mVisiblePageEndIndex = -1;
	private Annotation mCreateFreeDrawingAnnotation;
	private Annotation mCreateStraightLineAnnotation;
	private Annotation mMovingAnnotation;
	private int mAnnotationColor;
	private float mAnnotationLineOpacity;
	private float mAnnotationStraightLineOpacity;
	private int mAnnotationLineWidth;
	private int mAnnotationStraightLineWidth;
	private int mNewAnnoVrtualIdx = -1;
	private PageAnnotationCache mPageAnnotationsCache;
	private List<HighlightAnnotation> lsCreateHighlightAnnotations;
	private int mCreateHighlightSelCharCount;
	// set when build the free hand drawing annotation
	// the entire area of the strokes
	private Rectangle mBuildFreeDrawRectangle;
	private FoxitDoc mPdfDocument;

	private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
	private AnnotationLineEndStyle mStraightLineEndEdjeType= AnnotationLineEndStyle.LE_NONE;
	
	private int mCreateHighlightPageIndex = -1;

	private ValnoRoAPIClient mAPIClient;
	
	private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;
	private int mCreateHighlightCharStartIndex;
	
	private boolean isAnnotationDetected;

	
	/**
	 * Starts a new annotation of createType at touch point (x, y) in view coordinates, or extends
	 * mMovingAnnotation when one exists. Returns true only when a text comment was inserted or a
	 * new free drawing or straight line was started. Highlight, a touch outside every visible
	 * page, a touch on another page, and extending an existing annotation all return false.
	 */
	private boolean onCreateAnnotation(AnnotationType createType, float x, float y){
		int pageIndex  = getPageIndexforTouchCoordinates(x,y);
		if(pageIndex == -1){
			return false;
		}
		if (AnnotationType.TEXT_COMMENT == createType){
			ColorDto colorDto = AnnotationUtils.getColorDtoForTextComment(getContext(),
					this.mAnnotationColor);

			Rect offsetRect = mPages[pageIndex].getDisplayRect();
			
			// Converts the touch to page-relative pixels with y measured up from the page's bottom
			// edge. For example, with top 100, height 800, y 50 and scrollY 150, y becomes 800 -
			// (200 - 100) = 700.
			float xCoordinate = x + getScrollX() - offsetRect.left;
			float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
							
			xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
			yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
			
			// A 10 by 10 box in page units centered on the touch point.
			Rectangle rect = new Rectangle(xCoordinate-5,yCoordinate-5,
					xCoordinate+5,yCoordinate+5);
			rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			TextCommentAnnotation newAnnotation = new TextCommentAnnotation(colorDto,
					rect, mNewAnnoVrtualIdx--, pageIndex);
			newAnnotation.setEditable(true);
			newAnnotation.setLastModifiedDate(new Date());
			newAnnotation.setObjType("DOCUMENT_ANNOTATION");
			newAnnotation.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(),
							ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
			
			newAnnotation.setInsert(true);
			
			
			// The annotation is already built but is dropped when there is no cache.
			if (mPageAnnotationsCache == null) return false;
			boolean insertResult = mPageAnnotationsCache.addAnnotationToCache(getContext(), mAPIClient.getAccount() , newAnnotation);
			if(!insertResult) return false;
			
			this.postInvalidate();
			this.getAnnotationListener().invalidateOptionsMenu();
			this.getAnnotationListener().onTextCommentTap(newAnnotation, true);			
		}else if(AnnotationType.FREE_DRAWING == createType){
			if(mMovingAnnotation != null){
				// Page numbers are one-based while pageIndex is zero-based. A touch on a different
				// page neither adds a point nor marks the annotation as detected.
				if(((AbsBaseAnnotation)mMovingAnnotation).getPageNumber() - 1 != pageIndex){
					isAnnotationDetected = false;
					return false;
				}
				isAnnotationDetected = true;
				
				// Each touch-down adds a new stroke holding one point to the existing drawing. The
				// point is already in the list, so setting its x and y below still takes effect.
				List<FreeDrawnElements> elements = ((FreeDrawing)mMovingAnnotation).getFreeElements();
				
				PointDto pointDto = new PointDto();
				pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
				
				List<PointDto> pointDtos = new ArrayList<PointDto>();
				pointDtos.add(pointDto);
				
				FreeDrawnElements pointDtos1 = new FreeDrawnElements();
				pointDtos1.setStrokedPathPoints(pointDtos);
				
				elements.add(pointDtos1);
				
				Rect offsetRect = mPages[pageIndex].getDisplayRect();
				float xCoordinate = x + getScrollX() - offsetRect.left;
				float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
				
				xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
				yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
								
				// Page coordinates are truncated to whole units here.
				pointDto.setX((int)xCoordinate);
				pointDto.setY((int)yCoordinate);
				
				
				
				updateAndRefreshFreeDrawingAnnotation(mMovingAnnotation, true);
				return false;
			}
			
			mCreateFreeDrawingAnnotation = null;
			ColorDto colorDto = AnnotationUtils.getColorDtoForFreeDrawing(getContext(),
					this.mAnnotationColor);
			
			// The build flag is false during this redraw and true only once it returns.
			mBuildFreeDrawingOrStraightLineAnnotation = false;
			redrawScreenContent(false, true);			
			mBuildFreeDrawingOrStraightLineAnnotation = true;

			
			List<FreeDrawnElements> elements = new ArrayList<FreeDrawnElements>();
			
			PointDto pointDto = new PointDto();
			pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			List<PointDto> pointDtos = new ArrayList<PointDto>();
			pointDtos.add(pointDto);
			
			FreeDrawnElements pointDtos1 = new FreeDrawnElements();
			pointDtos1.setStrokedPathPoints(pointDtos);
			
			elements.add(pointDtos1);
			
			Rect offsetRect = mPages[pageIndex].getDisplayRect();
			float xCoordinate = x + getScrollX() - offsetRect.left;
			float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
			
			xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
			yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
			
			pointDto.setX((int)xCoordinate);
			pointDto.setY((int)yCoordinate);
			
			// The stroke bounds start as a zero-size box at the first point and are grown later.
			mBuildFreeDrawRectangle = new Rectangle(pointDto.getX(),pointDto.getY(),
					pointDto.getX(),pointDto.getY());
			mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			// The initial annotation box is 3 units wide and 2 high around the touch point.
			Rectangle rectangle = new Rectangle(xCoordinate-1,yCoordinate-1,
					xCoordinate+2,yCoordinate+1);
			rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			FreeDrawing newAnnotation = new FreeDrawing(colorDto,
					rectangle, mAnnotationLineWidth, elements, mNewAnnoVrtualIdx--, pageIndex);
			newAnnotation.setEditable(true);
			newAnnotation.setLastModifiedDate(new Date());
			newAnnotation.setObjType("DOCUMENT_ANNOTATION");
			newAnnotation.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(),
							ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
			
			newAnnotation.setInsert(true);
									
			newAnnotation.setLineOpacity(mAnnotationLineOpacity);
			
			// Without a cache, no annotation is kept as the one being built.
			if (mPageAnnotationsCache == null) return false;
			
			mCreateFreeDrawingAnnotation = newAnnotation;
			
			
		}else if(AnnotationType.HIGHLIGHT == createType){
			// Only the page and the first character index are recorded here. The highlight itself
			// is built later from these values.
			mCreateHighlightSelCharCount = 0;
			mCreateHighlightPageIndex = pageIndex;
			Rect offsetRect = mPages[pageIndex].getDisplayRect();
			float xCoordinate = x + getScrollX() - offsetRect.left;
			float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
			
			xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
			yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
			
			mCreateHighlightCharStartIndex = mPdfDocument.getTextCharIndex(pageIndex, (int)xCoordinate, (int)yCoordinate);
			return false;
		}else if (AnnotationType.LINE == createType){
			if(mMovingAnnotation != null){
				// Same page rule as the free drawing branch: the page number is one-based.
				if(((AbsBaseAnnotation)mMovingAnnotation).getPageNumber() - 1 != pageIndex){
					isAnnotationDetected = false;
					return false;
				}
				isAnnotationDetected = true;
				
				List<FreeDrawnElements> elements = ((StraightLine)mMovingAnnotation).getFreeElements();
				
				PointDto pointDto = new PointDto();
				pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
				
				List<PointDto> pointDtos = new ArrayList<PointDto>();
				pointDtos.add(pointDto);
				
				FreeDrawnElements pointDtos1 = new FreeDrawnElements();
				pointDtos1.setStrokedPathPoints(pointDtos);
				
				elements.add(pointDtos1);
				
				Rect offsetRect = mPages[pageIndex].getDisplayRect();
				float xCoordinate = x + getScrollX() - offsetRect.left;
				float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
				
				xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
				yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
								
				pointDto.setX((int)xCoordinate);
				pointDto.setY((int)yCoordinate);
				
				// Existing line: a new one-point element is appended and the annotation refreshed,
				// and nothing new is created.
				updateAndRefreshStraightLineAnnotation(mMovingAnnotation);
				return false;
			}
			
			mCreateFreeDrawingAnnotation = null;
			ColorDto colorDto = AnnotationUtils.getColorDtoForFreeDrawing(getContext(),
					this.mAnnotationColor);
			
			mBuildFreeDrawingOrStraightLineAnnotation = false;
			redrawScreenContent(false, true);			
			mBuildFreeDrawingOrStraightLineAnnotation = true;

			
			List<FreeDrawnElements> elements = new ArrayList<FreeDrawnElements>();
			
			PointDto pointDto = new PointDto();
			pointDto.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			List<PointDto> pointDtos = new ArrayList<PointDto>();
			pointDtos.add(pointDto);
			
			FreeDrawnElements pointDtos1 = new FreeDrawnElements();
			pointDtos1.setStrokedPathPoints(pointDtos);
			
			elements.add(pointDtos1);
			
			Rect offsetRect = mPages[pageIndex].getDisplayRect();
			float xCoordinate = x + getScrollX() - offsetRect.left;
			float yCoordinate = offsetRect.height() - (y + getScrollY() - offsetRect.top);
			
			xCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(xCoordinate, mScaleFactor);
			yCoordinate = PageScreenConvertor.getCoordinateFromScreenToPage(yCoordinate, mScaleFactor);
			
			pointDto.setX((int)xCoordinate);
			pointDto.setY((int)yCoordinate);
			
			mBuildFreeDrawRectangle = new Rectangle(pointDto.getX(),pointDto.getY(),
					pointDto.getX(),pointDto.getY());
			mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			Rectangle rectangle = new Rectangle(xCoordinate-1,yCoordinate-1,
					xCoordinate+2,yCoordinate+1);
			rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
			
			StraightLine newAnnotation = new StraightLine(colorDto,
					rectangle, mAnnotationStraightLineWidth, elements, mNewAnnoVrtualIdx--, pageIndex, mStraightLineBeginEdjeType, mStraightLineEndEdjeType);
			newAnnotation.setEditable(true);
			newAnnotation.setLastModifiedDate(new Date());
			newAnnotation.setObjType("DOCUMENT_ANNOTATION");
			newAnnotation.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(),
							ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
			
			newAnnotation.setInsert(true);
									
			newAnnotation.setLineOpacity(mAnnotationStraightLineOpacity);
			// The edge types are given both to the constructor and to the setters.
			newAnnotation.setBeginEdjeType(mStraightLineBeginEdjeType);
			newAnnotation.setEndEdjeType(mStraightLineEndEdjeType);
			
			
			if (mPageAnnotationsCache == null) return false;
			
			mCreateStraightLineAnnotation = newAnnotation;						
		}else{
			return false;
		}
		
		return true;
	}
	/**
	 * Returns the first visible page whose display rect contains the touch point, or -1. The touch
	 * point is shifted by the scroll offset so it can be compared with the page rects, which are
	 * in content coordinates.
	 */
	private int getPageIndexforTouchCoordinates(float x, float y) {
		x = x+getScrollX();
		y = y+getScrollY();
		int retVal = -1;
		for (int n =mVisiblePageStartIndex;n<=mVisiblePageEndIndex;n++){
			if(mPages!=null && mPages[n] != null){
				Rect pageRect=  mPages[n].getDisplayRect();
				if(pageRect.contains((int)x, (int)y)){
					retVal=n;
					break;
				}
			}
		}
		return retVal;

	}
	/**
	 * Returns the bounding box of every point in all strokes. It returns null when there are no
	 * elements or every stroke is null or empty.
	 */
	private Rectangle getRectforStrokePoints(List<FreeDrawnElements> elements){
		if (elements == null || elements.isEmpty()) return null;
		Rectangle rectangle = null;
		// bounding box of the points of all drawn elements
		int minX = -1;
		int minY = -1;
		int maxX = -1;
		int maxY = -1;
		for (int k =0;k<elements.size();k++){
			List<PointDto> drawnElement = elements.get(k).getStrokedPathPoints();
			if(drawnElement != null && !drawnElement.isEmpty()){
				//initialization
				if(minX == -1){
					minX = drawnElement.get(0).getX();
					minY = drawnElement.get(0).getY();
					maxX = drawnElement.get(0).getX();
					maxY = drawnElement.get(0).getY();
				}
				for(int j=0;j<drawnElement.size();j++){
					PointDto pointDto = drawnElement.get(j);
					//looking for max min point coordinates
					if(pointDto.getX() > maxX){
						maxX = pointDto.getX();
					}else if (pointDto.getX() < minX) {
						minX = pointDto.getX();
					}
					
					if(pointDto.getY() > maxY){
						maxY = pointDto.getY();
					}else if (pointDto.getY() < minY) {
						minY = pointDto.getY();
					}
				}
			}
		}
		
		if(minX != -1){
			rectangle = new Rectangle(minX,minY,
					maxX,maxY);
			rectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
		}
		return rectangle;
	}
	
	/**
	 * Cancels annotation creation. The annotation being built or moved is flagged deleted and
	 * pushed to the cache. Pending highlights are flagged deleted and then forgotten.
	 */
	public void onMenuOptionItemCancel(AnnotationType annotationType){
		eraseCandidats(false);
		if (mPageAnnotationsCache != null) {
			if (AnnotationType.FREE_DRAWING == annotationType
					|| AnnotationType.LINE == annotationType) {
				if(mMovingAnnotation != null){
					((AbsBaseAnnotation)mMovingAnnotation).setDelete(true);
					mPageAnnotationsCache.updateAnnotationToCache(mMovingAnnotation, false);
				}
				
			}else if(AnnotationType.HIGHLIGHT == annotationType && !lsCreateHighlightAnnotations.isEmpty()){
				int size = lsCreateHighlightAnnotations.size();
				int cnt = 0;
				for(cnt=0;cnt < size; cnt++){
					lsCreateHighlightAnnotations.get(cnt).setDelete(true);
					mPageAnnotationsCache.updateAnnotationToCache(lsCreateHighlightAnnotations.get(cnt), false);
				}
				lsCreateHighlightAnnotations.clear();
			}
		}
		
		// The move state is reset for every type, even when there is no cache.
		mMovingAnnotation = null;
		isAnnotationDetected = false;
		
		postInvalidate();
	}
	/**
	 * Commits the annotation being built. Free drawings and lines are refreshed, creation mode is
	 * left, and the annotations are saved locally for the account. Pending highlights are pushed
	 * to the cache with true instead of false.
	 */
	public void onMenuOptionItemDone(Account account, AnnotationType annotationType, boolean invalidate){
		eraseCandidats(true);
		if (mPageAnnotationsCache != null) {
		    if(AnnotationType.FREE_DRAWING == annotationType){
				if(mMovingAnnotation != null){
					updateAndRefreshFreeDrawingAnnotation(mMovingAnnotation, true);
					
					// Creation mode ends only when there was an annotation to commit.
					this.setStateCreate(false, AnnotationType.NONE);
					updateAnnotationsToLocal(getContext(), account, true);
				}
			}else if(AnnotationType.LINE == annotationType){
				if(mMovingAnnotation != null){
					updateAndRefreshStraightLineAnnotation(mMovingAnnotation);
					//finish create strait line annotation status
					this.setStateCreate(false, AnnotationType.NONE);
					updateAnnotationsToLocal(getContext(), account, true);
				}
			}else if(AnnotationType.HIGHLIGHT == annotationType){
				if(!lsCreateHighlightAnnotations.isEmpty()){
					int size = lsCreateHighlightAnnotations.size();
					int cnt = 0;
					for(cnt=0;cnt < size; cnt++){
						mPageAnnotationsCache.updateAnnotationToCache(lsCreateHighlightAnnotations.get(cnt), true);
					}
				}
				// The highlight list is cleared even when it is empty. Creation mode is left
				// either way.
				lsCreateHighlightAnnotations.clear();
				//finish create highlight annotation status
				setStateCreate(false, AnnotationType.NONE);
			}
		}
		mMovingAnnotation = null;
		isAnnotationDetected = false;
		postInvalidate();
	}
	
	public int getAnnotationColor(){
		return mAnnotationColor;
	}
	/**
	 * Any type other than FREE_DRAWING gets the straight-line width.
	 */
	public int getAnnotationLineWidth(AnnotationType annotationType){
		if(annotationType == AnnotationType.FREE_DRAWING){
			return mAnnotationLineWidth;
		}else{
			return mAnnotationStraightLineWidth;
		}
	}

	/**
	 * One color field is shared by all types. It is saved under a separate preference key for each
	 * type. Only free drawing and line recolor mMovingAnnotation at once.
	 */
	public void setAnnotationColor(AnnotationType annotationType,int color){
		mAnnotationColor = color;
		SharedPreferences.Editor edit = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
		ColorDto colorDto = null;
		
		if (AnnotationType.FREE_DRAWING == annotationType) {
			if (mMovingAnnotation != null) {
				colorDto = AnnotationUtils.getColorDtoForFreeDrawing(
						getContext(), mAnnotationColor);
			}
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					"line_color", getContext()),
					mAnnotationColor);
		} else if(AnnotationType.LINE == annotationType){
			if (mMovingAnnotation != null) {
				colorDto = AnnotationUtils.getColorDtoForFreeDrawing(
						getContext(), mAnnotationColor);
			}
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					"straight_line_color", getContext()),
					mAnnotationColor);
		} else if (AnnotationType.HIGHLIGHT == annotationType) {
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					"highlight_color", getContext()),
					mAnnotationColor);
		} else if(AnnotationType.TEXT_COMMENT == annotationType){
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					"text_comment_color",
					getContext()), mAnnotationColor);
		}
		// colorDto is non-null only when mMovingAnnotation is non-null, so the cast below never
		// sees null.
		if (colorDto != null) {
			AbsBaseAnnotation absBaseAnnotation = (AbsBaseAnnotation)mMovingAnnotation;
			absBaseAnnotation.setAnnotationColor(colorDto);
			invalidate();
		}
		// commit writes synchronously, so the preference is on disk when this returns.
		edit.commit();

	}
	/**
	 * Sets the stroke width and saves it under the free drawing or straight line key. When
	 * annotation is given, its class decides the key and the field, and any non-FreeDrawing is
	 * cast to StraightLine. Otherwise annotationType decides.
	 */
	public void setAnnotationLineWidth(Annotation annotation,int lineWidth, AnnotationType annotationType){
		// mAnnotationLineWidth is set first, so both branches below persist lineWidth.
		mAnnotationLineWidth = lineWidth;
		SharedPreferences.Editor edit = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
		if(annotation != null){
			
			Annotation BaseAnnotation = (Annotation) annotation;
			
			boolean isFreeDrawing = true;
			if(BaseAnnotation instanceof FreeDrawing){
				((FreeDrawing)BaseAnnotation).setLineWidth(mAnnotationLineWidth);
				isFreeDrawing = true;
			}else{
				((StraightLine)BaseAnnotation).setLineWidth(mAnnotationLineWidth);
				isFreeDrawing = false;
			}
			
			// The view is redrawn before the fields are updated, since drawing reads the width
			// from the annotation itself.
			invalidate();
			
			if(isFreeDrawing){
				mAnnotationLineWidth = lineWidth;
			}else{
				mAnnotationStraightLineWidth = lineWidth;
			}
						
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					( isFreeDrawing ? "line_width"	: "straight_line_width" ), getContext()), mAnnotationLineWidth);
			
			
		}else{
			if(annotationType == AnnotationType.FREE_DRAWING){
				mAnnotationLineWidth = lineWidth;
			}else{
				mAnnotationStraightLineWidth = lineWidth;
			}
			edit.putInt(ValnoRoAccountManager.getAccountedPrefKey(
					(annotationType == AnnotationType.FREE_DRAWING ? "line_width" : "straight_line_width"), getContext()), mAnnotationLineWidth);
		}
		edit.commit();
	}

}
