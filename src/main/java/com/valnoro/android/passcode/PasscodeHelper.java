/*
 * Static, process-wide gate deciding when to show the PIN lock screen after the app has been in
 * the background. Activities call onActivityPause, which records a timestamp unless a keypad
 * request is pending, and onActivityResume, which starts PINLockActivity when more than two
 * minutes have passed and a passcode is both set and enabled. verifyPIN checks the entered PIN and
 * on success restarts the timer, clears the pending flag and runs any queued intent or finish. All
 * state lives in static fields shared across activities; reset clears the pending parts. The first
 * resume with no cached version code also caches it and hashes a stored 4-character PIN.
 */
package com.valnoro.android.passcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.PINLockActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.utils.HashUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class PasscodeHelper {
	// 2 minutes
	private static final long INACTIVITY_THRESHOLD = 2 * 60 * 1000;
	/**
	 * Starting at -1 makes the elapsed time equal to the current clock plus one, far above the
	 * threshold, so the first resume in a process asks for the PIN when one is set and enabled.
	 */
	private static long activityPauseTimestamp = -1;
	/**
	 * While true, onActivityPause keeps the old timestamp, so pauses caused by the PIN screen
	 * itself do not restart the inactivity window.
	 */
	private static boolean pendingKeypad;
	/**
	 * Last activity handed in by onActivityResume, shouldAskForPasscode or setActivity; showKeyPad
	 * launches the PIN screen from it.
	 */
	private static Activity activity;

    /**
     * Queued intent started once after a successful verifyPIN, then cleared.
     */
    private static Intent mPendingVerificationIntent;
    /**
     * Queued activity finished once after a successful verifyPIN, then cleared.
     */
    private static Activity mPendingVerificationFinish;

	public static void onActivityPause() {
		if (!pendingKeypad) {
			activityPauseTimestamp = System.currentTimeMillis();
		}
	}
	
	public static boolean onActivityResume(Activity activity) {
		PasscodeHelper.activity = activity;
		// Runs the one-time version caching and PIN migration before the lock decision is made.
		checkUpgradationCompatibility(activity);

        long currentTime = System.currentTimeMillis();
        // Example: paused at 1,000,000 ms and resumed at 1,150,000 ms gives 150,000, above the
        // 120,000 threshold, so the lock shows; resuming at 1,100,000 gives 100,000 and it does
        // not.
        long timeElapsedSinceInactive = currentTime - activityPauseTimestamp;

        // The time check comes first, so the account manager and preferences are only queried once
        // the threshold is passed.
        boolean res = timeElapsedSinceInactive >	INACTIVITY_THRESHOLD &&
				ValnoRoAccountManager.isPasscodeSet(activity) &&
				isPasscodeEnabled(activity);

		if (res) {
			// Set before launching the PIN screen so the pause that launch causes does not
			// overwrite the timestamp.
			pendingKeypad = true;
			showKeyPad();
		}

		return res;
	}

    /**
     * Same test as onActivityResume without migration, without setting pendingKeypad and without
     * showing the keypad; it only records the activity and answers.
     */
    public static boolean shouldAskForPasscode(final Activity activity) {
        PasscodeHelper.activity = activity;

        long currentTime = System.currentTimeMillis();
        long timeElapsedSinceInactive = currentTime - activityPauseTimestamp;

        boolean res = timeElapsedSinceInactive >	INACTIVITY_THRESHOLD &&
                ValnoRoAccountManager.isPasscodeSet(activity) &&
                isPasscodeEnabled(activity);

        return res;
    }

	private static boolean checkUpgradationCompatibility(Context context) {
		try {
			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(context);
			// The key acts as a marker: once written, neither the version insert nor the PIN
			// migration runs again, even if the version code later changes.
			if (!prefs.contains("current_application_version")) {
				// cache version code, for passcode migrations
				insertVersion(versionCode, prefs);
				checkPincompatibility(prefs);
			}
		} catch (PackageManager.NameNotFoundException e) {
			WDLog.getLog().printStackTrace(e);
		} catch (GDNotAuthorizedError e) {
			// GD is not inited yet
			WDLog.getLog().debug(PasscodeHelper.class,"GD not inited");
		}
		return false;
	}

	private static void insertVersion(int version, SharedPreferences prefs) {
		// commit() writes synchronously, so the marker is stored before the PIN migration starts.
		prefs.edit()
				.putInt("current_application_version",
						version).commit();
	}

	private static void checkPincompatibility(SharedPreferences prefs) {
		// a plain stored 4-digit pin is migrated to its hash
		if (prefs.contains("use_passcode")
				&& prefs.getBoolean("use_passcode", false)) {
			if (prefs.contains("passcode")) {
				String pincode = prefs
						.getString("passcode", null);
				// Only a non-empty value of exactly 4 characters is taken as a plain PIN; a
				// 32-character MD5 hex string fails this test, so an already hashed value is never
				// hashed again.
				if ( !TextUtils.isEmpty(pincode)
						&& pincode.length() == 4) {
					// migrate pin
					String hashResult;
					try {
						hashResult = HashUtils.getMD5HashHex(pincode);
						prefs.edit()
								.putString("passcode", hashResult)
								.commit();
					} catch (NoSuchAlgorithmException e) {
						WDLog.getLog().printStackTrace(e);
					}
				}
			}
		}
	}
	private static void showKeyPad() {
		// Launches the PIN screen in PIN_VALIDATE mode from the last recorded activity.
		PINLockActivity.startActivityForResult(activity, PINLockActivity.PIN_VALIDATE, false);
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 *
	 * @param context
	 * @param pin
	 * @return true if verification is OK, false otherwise
	 */
	public static boolean verifyPIN(Context context, String pin) {
        boolean canContinue = false;
        try {
            // The PIN is encoded with the account manager's CHARSET; a null pin throws
            // NullPointerException here, and an UnsupportedEncodingException is logged and counts
            // as a failed check.
            canContinue = ValnoRoAccountManager.verifyPIN(context, ValnoRoAccountManager.getActiveAccount(context), pin.getBytes(ValnoRoAccountManager.CHARSET));
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }

		if(canContinue) {
			// Success restarts the inactivity window from now, so a resume within the next two
			// minutes does not ask again.
			activityPauseTimestamp = System.currentTimeMillis();
			pendingKeypad = false;

            if (mPendingVerificationIntent != null) {
                // Started from the context given to verifyPIN, then cleared so it runs only once.
                context.startActivity(mPendingVerificationIntent);
                mPendingVerificationIntent = null;
            }

            if (mPendingVerificationFinish != null) {
                mPendingVerificationFinish.finish();
                mPendingVerificationFinish = null;
            }
		}
		return canContinue;
	}

    public static boolean isPasscodeScreenVisible(Context context) {
        // True only while a keypad request is pending and a passcode exists; verifyPIN on success
        // or reset clears the pending flag.
        return ValnoRoAccountManager.isPasscodeSet(context) && pendingKeypad;
    }

	public static boolean isPasscodeSet(Context context) {
		return ValnoRoAccountManager.isPasscodeSet(context);
	}

	public static void setPendingVerificationIntent(Intent intent) {
		mPendingVerificationIntent = intent;
	}

    public static void setPendingVerificationFinish(Activity activityToFinish) {
        mPendingVerificationFinish = activityToFinish;
    }

	/**
	 * Stores the per-account enforce flag; when true it also enables the passcode and, if none is
	 * set yet, opens the PIN screen in initial-set mode. Passing false only stores the flag and
	 * leaves use_passcode unchanged.
	 */
	public static void enforcePasscode(Activity context,boolean val) {
		ValnoroSDKUtils.getSharedPreferences(context).edit()
				.putBoolean(ValnoRoAccountManager.getAccountedPrefKey("enforce_passcode", context), val).commit();

		if (val) {
			enablePasscode(context, true);
			if (!ValnoRoAccountManager.isPasscodeSet(context)) {
				PINLockActivity.startActivityForResult(context, PINLockActivity.PIN_INITIAL_SET,true);
			}
		}
	}

	/**
	 * Writes the global use_passcode flag, unlike the per-account enforce flag; turning it off
	 * also asks the account manager to drop the stored PIN.
	 */
	public static void enablePasscode(Context context,boolean val) {
		ValnoroSDKUtils.getSharedPreferences(context).edit()
				.putBoolean("use_passcode", val).commit();

		if (!val) {
			// clear pin
			deleteStoredPasscode(context);
		}

	}

	private static boolean isPasscodeEnabled(Context context) {
		// Read through the application context's preferences; a missing key counts as disabled.
		return ValnoroSDKUtils.getSharedPreferences(context.getApplicationContext()).getBoolean(
				"use_passcode", false);
	}

	private static boolean deleteStoredPasscode(Context context) {
		return ValnoRoAccountManager.delPinFromMemory(context);
	}

	public static void resetPasscodeAttempts(Context context) {
		// Removes the attempt counter key entirely rather than writing zero.
		ValnoroSDKUtils.getSharedPreferences(context).edit()
				.remove("passcode_attempts").commit();
	}

	/**
	 * reset pending verification settings
	 */
    public static void reset() {
        // Clears queued actions and the pending flag but keeps the timestamp and the recorded
        // activity.
        mPendingVerificationIntent =null;
        mPendingVerificationFinish =null;
        pendingKeypad =false;
    }

    public static void setActivity(final Activity activity) {
       PasscodeHelper.activity = activity;
    }
}
