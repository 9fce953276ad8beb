/*
 * AppCompat base activity that initializes GDAndroid at once when GDUtils.isFenveRaApp is true,
 * removes the action bar padding and offers a permission helper. checkPermissionAndPerformAction
 * either calls the granted hook directly or stores the permission name and an extra parameter
 * before requesting it. onRequestPermissionsResult compares the first result with that stored name
 * and calls the granted or denied hook with the stored parameter. The two-argument hooks forward
 * to the one-argument ones, which do nothing, so subclasses override whichever form they need.
 */
package com.valnoro.android.activity.base;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.good.GDUtils;

import java.util.Map;

public abstract class GoodAppCompatActivity extends AppCompatActivity implements
		GDStateListener {
	
	private boolean isAuthorized = false;
	private String requestedPermission;
	private Integer requestedPermissionParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True when isFenveRaApp is false; otherwise it waits for onAuthorized.
		isAuthorized = !GDUtils.isFenveRaApp(this);

		if (GDUtils.isFenveRaApp(this)) {
			GDAndroid.getInstance().activityInit(this);
		}

		// Remove the padding of the action bar.
		View toolbarView = findViewById(R.id.action_bar);
		// findViewById gives null when the layout has no action_bar view, so padding is reset only
		// when that view exists.
		if (toolbarView != null)
			toolbarView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onAuthorized() {
		isAuthorized = true;
	}

	@Override
	public void onLocked() {
	}

	@Override
	public void onWiped() {
		// A wipe removes every account first, then clears the application's stored data.
		ValnoroSDKUtils.removeAllAccounts(this);
		ValnoroSDKUtils.clearApplicationData(this);
	}

	@Override
	public void onUpdateEntitlements() {
	}

	@Override
	public void onUpdateServices() {
	}

	@Override
	public void onUpdatePolicy(Map<String, Object> policyMap) {
	}

	@Override
	public void onUpdateConfig(Map<String, Object> configMap) {
	}

	protected void performActionAfterPermissionGranted(int requestCode) {
	}

	protected void performActionAfterPermissionDenied(int requestCode) {
	}

	/**
	 * Default drops the parameter and forwards to the one-argument hook; override this form to use
	 * the parameter.
	 */
	protected void performActionAfterPermissionGranted(int requestCode,
			Integer requestedPermissionParam) {
		performActionAfterPermissionGranted(requestCode);
	}

	protected void performActionAfterPermissionDenied(int requestCode,
			Integer requestedPermissionParam) {
		performActionAfterPermissionDenied(requestCode);
	}

	public void checkPermissionAndPerformAction(String neededPermission,
			int requestCode) {
		// Passes null as the extra parameter.
		checkPermissionAndPerformAction(neededPermission, requestCode, null);
	}

	protected void checkPermissionAndPerformAction(String neededPermission,
			int requestCode, Integer requestedPermissionParam) {
		if (ContextCompat.checkSelfPermission(this, neededPermission) == PackageManager.PERMISSION_GRANTED) {
			performActionAfterPermissionGranted(requestCode,
					requestedPermissionParam);
		} else {
			// Stored because the result callback only gets the request code and arrays; a second
			// request before the first result overwrites both fields.
			requestedPermission = neededPermission;
			this.requestedPermissionParam = requestedPermissionParam;
			ActivityCompat.requestPermissions(this,
					new String[] { neededPermission }, requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only a matching, granted first permission counts; a different name, empty arrays or a
		// denial all go to the denied hook. For example, requesting CAMERA with code 7 and
		// parameter 3, then denying it, calls performActionAfterPermissionDenied(7, 3).
		if (permissions.length > 0 && grantResults.length > 0
				&& permissions[0].equals(this.requestedPermission)
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			performActionAfterPermissionGranted(requestCode,
					requestedPermissionParam);
		} else {
			performActionAfterPermissionDenied(requestCode,
					requestedPermissionParam);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonExceptionHandler.setForgroundActivity(null);
	}

	/*
	 * super.onResume() may throw; the exception is ignored so the activity
	 * keeps running.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
		} catch (Exception e) {
			// ignored
		}
		// Runs even when super.onResume threw an Exception, so the activity is still registered as
		// the foreground one.
		CommonExceptionHandler.setForgroundActivity(this);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		// Fills the thumbnail with one fixed color and returns true, so this drawing replaces the
		// screen contents.
		canvas.drawColor(0xfff);
		return true;
	}
}
