/*
 * Shows a locally stored image full screen with pinch-zoom through PhotoViewAttacher, beneath a
 * metadata bar that taps fade in and out. showImage puts the document and file path into the
 * intent. onCreate reads them, sets the title from the document's filename and decodes the file,
 * reduced toward screen size by getSampledBitmap and calculateInSampleSize. Tap callbacks call
 * toggleMetadataViewVisibility, which starts a fade and records the target visibility. The
 * animation listener callbacks apply that target at the start or end of the fade and clear
 * mAnimationRunning, so taps during a fade are ignored.
 */
package com.valnoro.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.model.FolderOrDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends AbstractBaseRoboSherlockFragmentActivity implements PhotoViewAttacher.OnPhotoTapListener, Animation.AnimationListener {
    public final static String DOC = "DOC";
    public final static String FILE_PATH = "FILE_PATH";

    protected PhotoViewAttacher mPhotoViewAttacher = null;
    protected View mMetadataView = null;
    protected Animation mFadeInAnimation = null;
    protected Animation mFadeOutAnimation = null;
    protected boolean mAnimationRunning = false;
    /**
     * mMetadataViewVisible holds the state after the last completed fade, while
     * mTargetMetadataViewVisibility holds the state the running fade leads to.
     */
    protected boolean mMetadataViewVisible = true;
    protected boolean mTargetMetadataViewVisibility = false;

    protected static final float SCALE_MULTIPLIER = 3.0f;
    protected static final float MIN_SCALE = 1.0f;
    /**
     * With MIN_SCALE at 1.0, the medium zoom level is 3.0 and the maximum is 6.0.
     */
    protected static final float MED_SCALE = SCALE_MULTIPLIER * MIN_SCALE;
    protected static final float MAX_SCALE = 6.0f;

    /**
     * Open the image activity to show an image located in the device (locally, not on Valnoro servers)
     *
     * @param context
     * @param fileOrFolder
     * @param file
     */
    public static void showImage(Activity context, FolderOrDocument fileOrFolder, File file) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra(DOC, fileOrFolder);
        // Only the path string is passed; the activity reopens the file through a file Uri when it
        // starts.
        intent.putExtra(FILE_PATH, file.getPath());
        context.startActivity(intent);
    }

    /**
     * Calculate the maximum reasonable sample size to downsample from the original image.
     *
     * @param width     The original image width
     * @param height    The original image height
     * @param reqWidth  The desired width
     * @param reqHeight The desired height
     * @return The biggest power of two that keeps the downsampled image at least as large as the passed dimensions
     */
    private static int calculateInSampleSize(int width, int height,
                                             int reqWidth, int reqHeight) {

        int inSampleSize = 1;

        // Sampling starts only if either dimension exceeds the request; otherwise the size stays 1
        // and the image decodes at full size.
        if (height > reqHeight || width > reqWidth) {

            // Half of the original height and width
            int heightRatio = height / 2;
            int widthRatio = width / 2;

            // Keep doubling while both halved dimensions stay at least as large as requested
            while (heightRatio / inSampleSize >= reqHeight
                    && widthRatio / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        // Example: a 4000x3000 image for a 1000x700 request gives halves of 2000 and 1500. Size 1
        // passes and doubles to 2. Size 2 passes (1000>=1000, 750>=700) and doubles to 4. Size 4
        // fails (375<700), so 4 is returned and the decode is 1000x750.
        return inSampleSize;
    }

    /**
     * Return a Bitmap down-sampled from a file Uri (instead of reading the original image, that might be too big, get a sub-sampled one)
     *
     * @return A sub-sampled bitmap
     */
    private static Bitmap getSampledBitmap(Activity context, String filePath) {
        Uri uri = Uri.fromFile(new File(filePath));

        InputStream inStream = null;
        Bitmap bitmap = null;
        int width = 0;
        int height = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The first pass reads only the header. With inJustDecodeBounds set, decodeStream
            // returns no bitmap but fills outWidth and outHeight.
            inStream = context.getContentResolver().openInputStream(uri);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inStream, null, options);

            // If opening or reading fails, width and height stay 0, and the second pass decodes
            // without a sample size.
            width = options.outWidth;
            height = options.outHeight;
        } catch (Exception ex) {
            // do nothing
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ex) {
                    // do nothing
                }
            }
        }

        try {
            // The stream is reopened because the bounds pass consumed the first one.
            inStream = context.getContentResolver().openInputStream(uri);

            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The display size in pixels is the target, so the bitmap is reduced toward what the
            // screen can show rather than to a fixed size.
            int reqWidth = metrics.widthPixels;
            int reqHeight = metrics.heightPixels;

            if (width > 0 && height > 0) {
                options.inSampleSize = calculateInSampleSize(width, height, reqWidth, reqHeight);
            }
            // Must be reset, since this same options object carried the bounds-only flag in the
            // first pass.
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeStream(inStream, null, options);

        } catch (Exception ex) {
            // Any exception yields null, and onCreate then leaves the viewport without a bitmap.
            bitmap = null;

        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ex) {
                    // do nothing
                }
            }
        }

        return bitmap;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WDLog.getLog().debug(getClass(), "onCreate()");

        super.onCreate(savedInstanceState);
        // Both extras are required: fileOrFolder is dereferenced for its filename, and filePath is
        // turned into a File.
        FolderOrDocument fileOrFolder = (FolderOrDocument) getIntent().getExtras().get(DOC);
        String filePath = (String) getIntent().getExtras().get(FILE_PATH);

        setContentView(R.layout.image_layout);

        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mFadeInAnimation.setAnimationListener(this);

        mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        mFadeOutAnimation.setAnimationListener(this);

        mMetadataView = findViewById(R.id.image_metadata);

        TextView title = (TextView) findViewById(R.id.image_title);
        title.setText(fileOrFolder.getFilename());

        ImageView imageViewPort = (ImageView) findViewById(R.id.image_viewport);

        Bitmap photoBitmap = getSampledBitmap(this, filePath);
        if (photoBitmap != null) {
            imageViewPort.setImageBitmap(photoBitmap);
        }

        // The attacher provides zoom and tap callbacks, and it is attached whether or not a bitmap
        // was decoded.
        mPhotoViewAttacher = new PhotoViewAttacher(imageViewPort);
        mPhotoViewAttacher.setOnPhotoTapListener(this);
        mPhotoViewAttacher.setMaximumScale(MAX_SCALE);
        mPhotoViewAttacher.setMinimumScale(MIN_SCALE);
        mPhotoViewAttacher.setMediumScale(MED_SCALE);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        toggleMetadataViewVisibility();
    }

    @Override
    public void onOutsidePhotoTap() {
        toggleMetadataViewVisibility();
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public synchronized void onAnimationStart(Animation animation) {
        // A fade-in needs the view visible as the animation begins, or nothing would be drawn.
        if (mTargetMetadataViewVisibility) {
            mMetadataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public synchronized void onAnimationEnd(Animation animation) {
        // A fade-out hides the view only after the animation ends, so the fade stays visible. GONE
        // also releases the view's layout space.
        if (!mTargetMetadataViewVisibility) {
            mMetadataView.setVisibility(View.GONE);
        }

        // The target is committed here rather than in the toggle, so mMetadataViewVisible reflects
        // only completed fades.
        mMetadataViewVisible = mTargetMetadataViewVisibility;
        mAnimationRunning = false;
    }

    @Override
    public synchronized void onAnimationRepeat(Animation animation) {
        // Not used
    }

    protected synchronized void toggleMetadataViewVisibility() {
        // Ignoring taps while a fade runs keeps to one animation at a time, so the target cannot
        // change mid-fade.
        if (!mAnimationRunning) {
            mAnimationRunning = true;
            mTargetMetadataViewVisibility = !mMetadataViewVisible;
            if (mMetadataViewVisible) {
                mMetadataView.startAnimation(mFadeOutAnimation);
            } else {
                mMetadataView.startAnimation(mFadeInAnimation);
            }
        }
    }
}
