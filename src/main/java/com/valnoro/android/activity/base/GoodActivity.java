/*
 * Base activity that, when GDUtils.isFenveRaApp reports true, joins the GDAndroid library only
 * after READ_PHONE_STATE is granted, and reacts to that library's state callbacks. onCreate either
 * initializes at once or asks for the permission, and onRequestPermissionsResult then finishes
 * initialization or closes the activity. onResume and onPause keep CommonExceptionHandler pointed
 * at the activity in the foreground.
 */
package com.valnoro.android.activity.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.good.GDUtils;

import java.util.Map;

public abstract class GoodActivity extends Activity implements GDStateListener{
	private boolean isAuthorized = false;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts true when isFenveRaApp is false; otherwise it stays false until onAuthorized sets
		// it.
		isAuthorized = !GDUtils.isFenveRaApp(this);
		
		if (GDUtils.isFenveRaApp(this)) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
					!= PackageManager.PERMISSION_GRANTED) {
				// Initialization then waits for onRequestPermissionsResult, which ignores the
				// request code 0 and checks the first permission name instead.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.READ_PHONE_STATE},
						0);
			} else {
				GDAndroid.getInstance().activityInit(this);
			}
		}
		
		// allow screenshots on this screen
		ValnoroSDKUtils.blockScreenshots(this, false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Lengths are checked first so empty result arrays don't index out of bounds; results for
		// any other permission are ignored.
		if (permissions.length > 0 && grantResults.length > 0
				&& permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				GDAndroid.getInstance().activityInit(this);
			} else {
				// Without the permission the library is never initialized, so the activity closes.
				finish();
			}
		}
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
	
	@Override
    protected void onPause() {
        super.onPause();
		// Cleared on pause so the handler doesn't keep a paused activity; onResume sets it again.
		CommonExceptionHandler.setForgroundActivity(null);
    }

    @Override
    protected void onResume() {
		super.onResume();
		CommonExceptionHandler.setForgroundActivity(this);
    }
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateThumbnail(Bitmap outBitmap, Canvas canvas) {
		// Fills the whole thumbnail with one fixed color and returns true, so this drawing is used
		// instead of the screen contents.
		canvas.drawColor( 0xfff );
		return true;
	}	
}
