/*
 * Runs a full-screen passcode screen that sets, changes, removes or validates the account PIN,
 * using the operation mode that startActivityForResult puts on the launch intent. A PIN submitted
 * with the keyboard's done or enter action goes through handlePINEntered, which sends it either to
 * a two-entry setup flow or to verification through PasscodeHelper. When a change is verified, the
 * mode switches to setup and the old PIN is kept in a static field for the later reset call. When
 * fingerprint hardware is present, onResume builds a dialog; in plain validate mode it decrypts a
 * stored PIN with RxFingerprint and passes it into the same entry path, while encryptFingerprint
 * stores a newly encrypted PIN. Failed attempts are kept in shared preferences, and
 * PassCodeDismissed sets the result and finishes.
 */
package com.valnoro.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mtramin.rxfingerprint.EncryptionMethod;
import com.mtramin.rxfingerprint.RxFingerprint;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.GoodAppCompatActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.utils.CommonMenuHandler;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PINLockActivity extends GoodAppCompatActivity {
    private static final String ENFORCED_BY_ORG = "enforcedByOrg";
    /**
     * The operation-mode value is also used as the request code in startActivityForResult, so the
     * caller can tell which operation produced the PASSCODE_RESULT code it gets back.
     */
    public static final int PIN_INITIAL_SET = 0;
    public static final int PIN_CHANGE = 1;
    public static final int PIN_REMOVE = 2;
    public static final int PIN_VALIDATE = 3;
    //use this is to show pin activity and also encrypt fingerprint and store for future unlocks
    public static final int PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT = 4;
    /**
     * Input shorter than this is ignored by both the setup and validation handlers: they return
     * early, show no message, and leave the field's text unchanged.
     */
    public static final int MINIMUM_PASSCODE_LENGTH = 4;
    public static final int PASSCODE_RESULT_SUCCESS = 0;

    /**
     * Returned when back is pressed, except for enforced initial setup with no PIN set yet, where
     * the screen stays open.
     */
    public static final int PASSCODE_RESULT_USER_CANCELLED = -1;
    public static final int PASSCODE_RESULT_USER_SIGNOUT = -2;
    private static final String OPERATION_MODE = "com.valnoro.android.pin.operation";
    private static final long DELAY_HANDLE_INPUT = 500;
    /**
     * Static, so the value is shared across instances. It is set when a change request verifies
     * the old PIN, read by checkAndSetPin for resetPIN, and cleared in onDestroy.
     */
    private static String mEarlierPINToBeChanged;
    /**
     * True means a confirmed PIN is passed to setPin. After a verified change it is false, so the
     * confirmed pair is passed to resetPIN together with the old PIN.
     */
    private boolean isInitialPINSetup = true;
    private TextView mHeaderText;
    private View mForgotPasscode;
    private View mKeyPadContainer;
    private View mDelPinButton;
    /**
     * Holds the first setup entry, which the second entry must match.
     */
    private String mEarlierEnteredPIN;
    /**
     * Has two roles. In setup it is 0 or 1 and marks which entry of the pair comes next. In
     * validation it mirrors the persisted failure count after a wrong PIN.
     */
    private int mPINEntryAttempt;
    private int mCurrentOperationMode;
    private final Handler mPINValidationHandler = new Handler();
    private EditText passcodeInput;
    private List<TextView> mPinTextList;
    private volatile boolean isProcessingInput;
    private int mCurrentPINDigitIndex = 0;
    private boolean mEnforcedByOrg;

    private Dialog fingerprintDialog = null;
    /**
     * Starting with an empty disposable means the dispose checks never see null before the first
     * scan.
     */
    private Disposable fingerprintDisposable = Disposables.empty();
    /**
     * Once the user picks the lockcode button or decryption errors, this stays true for the life
     * of the activity. That stops automatic decryption on later resumes and skips the fingerprint
     * re-encryption steps.
     */
    private boolean cancelFingerprint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValnoroSDKUtils.blockScreenshots(this);
        setContentView(R.layout.passcode);
        Intent intent = getIntent();
        // Both extras are always written by startActivityForResult when the screen is launched
        // through it. A missing ENFORCED_BY_ORG reads as false, which is why only true is ever
        // put.
        mCurrentOperationMode = intent.getExtras().getInt(OPERATION_MODE);
        mEnforcedByOrg = intent.getExtras().getBoolean(ENFORCED_BY_ORG);

        mHeaderText = (TextView) findViewById(R.id.passcodeTitle);
        mForgotPasscode = findViewById(R.id.forgot_passcode_button);
        mForgotPasscode.setOnClickListener(mForgotPassCodeListener);

        passcodeInput = findViewById(R.id.passcode_input);
        passcodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME done action comes with a null event. For a hardware enter key, only
                // ACTION_DOWN counts, so one key press submits once and not on both down and up.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // handle done / submit
                    handlePINEntered(passcodeInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    private final View.OnClickListener mForgotPassCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isProcessingInput) {
                return;
            }
            CommonMenuHandler.handleForgotPasscode(PINLockActivity.this, null);
        }
    };

    public static boolean isFingerprintAvailable(Activity activity) {
        return RxFingerprint.isAvailable(activity);
    }

    /**
     * Removes both the encrypted value and the flag, so isUseFingerprint and
     * hasFPEncryptedValueInSp both report false afterwards. commit() writes synchronously.
     */
    public static void clearUseFingerprint(Activity activity) {
        ValnoRoAccountManager.removeFPEncryptedValueFromSp(activity);
        ValnoroSDKUtils.getSharedPreferences(activity).edit().remove("use_fingerprint").commit();
    }

    public static void setUseFingerprint(Activity activity) {
        SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(activity);
        // commit() writes synchronously, so a read made right after this call already sees true.
        sharedPreferences.edit().putBoolean("use_fingerprint", true).commit();
    }

    public static boolean isUseFingerprint(Activity activity){
        return ValnoroSDKUtils.getSharedPreferences(activity).getBoolean("use_fingerprint", false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels any running scan and closes the dialog. onResume builds a new dialog, so
        // nothing from the old one is reused.
        fingerprintDisposeAndDismissIfRequired();
        PasscodeHelper.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isFPAvailable = isFingerprintAvailable(this);
        if (isFPAvailable) {
            // A new dialog is created on every resume; the previous one was dismissed in onPause.
            fingerprintDialog = new Dialog(this);
            fingerprintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fingerprintDialog.setCancelable(false);
            fingerprintDialog.setContentView(R.layout.fingerprint_dialog_container);

            ((TextView) fingerprintDialog.findViewById(R.id.fingerprint_title)).setText(R.string.unlock);

            Button cancelButton = (Button) fingerprintDialog.findViewById(R.id.cancel_button);
            cancelButton.setText(R.string.use_lockcode);
            // Choosing the lockcode sets cancelFingerprint so later resumes do not start scanning
            // again, stops the scan, and forces the soft keyboard up for typed entry.
            cancelButton.setOnClickListener(view -> {
                cancelFingerprint = true;
                fingerprintDisposeAndDismissIfRequired();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            });
        }
        // Automatic fingerprint unlock happens only in plain PIN_VALIDATE mode, when the user
        // opted in, an encrypted PIN is stored, and fingerprint was not cancelled earlier in this
        // activity. In every other case the keyboard is shown at once.
        if (isFPAvailable && mCurrentOperationMode == PIN_VALIDATE && !cancelFingerprint && isUseFingerprint(this) && ValnoRoAccountManager.hasFPEncryptedValueInSp(this)) {
            decryptFingerprint();
        } else
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Runs on every resume and sets mPINEntryAttempt back to 0, so a setup that was
        // interrupted after its first entry starts again from the first entry.
        setupForOperationMode();
    }

    private void setupForOperationMode() {
        switch (mCurrentOperationMode) {
            case PIN_INITIAL_SET:
                initForPINSetup();
                break;
            case PIN_CHANGE:
            case PIN_REMOVE:
            case PIN_VALIDATE:
            case PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT:
                initForPINEntry();
                break;
            default:
                break;
        }
    }

    private void setHeaderText(int resId) {
        mHeaderText.setText(resId);
        mHeaderText.setSelected(true);
    }

    /**
     * Used both at first launch and after a verified change. It hides forgot-passcode, shows the
     * minimum-length hint, and marks the next entry as the first of a pair.
     */
    private void initForPINSetup() {
        if(mEnforcedByOrg){
            setHeaderText(R.string.passcode_required_by_org);
        }else {
            setHeaderText(R.string.set_pin_first);
        }
        if(mForgotPasscode != null) {
            mForgotPasscode.setVisibility(View.GONE);
        }
        findViewById(R.id.passcode_minimum).setVisibility(View.VISIBLE);
        mPINEntryAttempt = 0;
    }

    /**
     * The local counter starts at 0 here, but after a wrong PIN handleForPINValidation reloads the
     * persisted count.
     */
    private void initForPINEntry() {
        setHeaderText(R.string.enter_pin);
        if(mForgotPasscode != null) {
            mForgotPasscode.setVisibility(View.VISIBLE);
        }
        mPINEntryAttempt = 0;
    }

    @Override
    public void onBackPressed() {
        //activity that requested the passcode
        Activity activity = PasscodeHelper.getActivity();
        // For both validate modes the requesting activity's task is sent to the background, and
        // execution then falls through to the else branch below, so the result is still
        // USER_CANCELLED. In enforced initial setup with no PIN set, the task is sent back and
        // this screen stays open.
        if (activity != null && (mCurrentOperationMode == PIN_VALIDATE || mCurrentOperationMode == PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT)) {
            activity.moveTaskToBack(true);
        }
        //check if admin enforced, if so dont allow to open app
        if (mCurrentOperationMode == PIN_INITIAL_SET && ValnoRoAccountManager.isPasscodeEnforced(this) && !PasscodeHelper.isPasscodeSet(this)) {
            activity.moveTaskToBack(true);
        } else
            PassCodeDismissed(PASSCODE_RESULT_USER_CANCELLED);
    }

    /**
     * Takes a CharSequence because the fingerprint decrypt callback passes its decrypted PIN here,
     * in the same way typed input arrives.
     */
    private void handlePINEntered(final CharSequence str) {
        switch (mCurrentOperationMode) {
            case PIN_INITIAL_SET:
                handlePINSetup(str.toString());
                break;
            case PIN_CHANGE:
            case PIN_REMOVE:
            case PIN_VALIDATE:
            case PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT:
                handleForPINValidation(str.toString());
                break;
            default:
                break;
        }
    }

    private void handleForPINValidation(String currentPINEntered) {
        if (currentPINEntered.length() < MINIMUM_PASSCODE_LENGTH) {
            return;
        }
        // On a correct PIN the passcode notification is cleared and the local counter is zeroed
        // before the mode-specific step runs.
        if (PasscodeHelper.verifyPIN(this, currentPINEntered)) {
            NotificationUtils.removeNotification(this, NotificationUtils.NOTIFICATION_PASSCODE_ID);
            mPINEntryAttempt = 0;
            // For a change, the verified PIN is saved and the screen switches to setup mode with
            // isInitialPINSetup false. The new PIN pair then goes to resetPIN in checkAndSetPin.
            if (mCurrentOperationMode == PIN_CHANGE) {
                mEarlierPINToBeChanged = currentPINEntered;
                mCurrentOperationMode = PIN_INITIAL_SET;
                isInitialPINSetup = false;
                initForPINSetup();
                reset();
            } else if (mCurrentOperationMode == PIN_REMOVE) {
                removePIN(currentPINEntered);
            } else {
                // In validate-and-encrypt mode the typed PIN is encrypted under fingerprint only
                // if nothing is stored yet and the user has not cancelled. Dismissal then happens
                // in the encryption callback. In both branches the persisted attempts are reset.
                if(mCurrentOperationMode == PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT && !cancelFingerprint && !ValnoRoAccountManager.hasFPEncryptedValueInSp(this)) {
                    encryptFingerprint(currentPINEntered);
                }else {
                    PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
                }
                PasscodeHelper.resetPasscodeAttempts(this);
            }
        } else {
            setHeaderText(R.string.incorrect_pin_validate);
            // The count is read from preferences rather than taken from the local field, so
            // failures add up across launches. For example, a stored 8 plus this failure gives 9,
            // which shows the last-chance warning below.
            mPINEntryAttempt = getPasscodeAttempts();
            mPINEntryAttempt++;
            savePasscodeAttempts(mPINEntryAttempt);
            reset();
        }
        // On a correct PIN the counter is reset to 0. On failures, the 9th
        // shows a last-chance warning and the 10th signs the account out.
        if (mPINEntryAttempt == 9) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.incorrect_pin_lastchance)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else if (mPINEntryAttempt == 10) {
            // Signs out the active account and closes the screen without calling setResult.
            CommonMenuHandler.signOut(this, ValnoRoAccountManager.getActiveAccount(this));
            finish();
        }
    }

    /**
     * Passes the verified PIN's bytes to the account manager. It then drops the fingerprint flag
     * and encrypted value, disables the passcode, dismisses with success and resets the attempts.
     */
    private void removePIN(String currentPINEntered) {
        try {
            ValnoRoAccountManager.removePIN(this, ValnoRoAccountManager.getActiveAccount(this), currentPINEntered.getBytes(ValnoRoAccountManager.CHARSET));
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged; the remaining steps still run.
            WDLog.getLog().printStackTrace(e);
        }
        clearUseFingerprint(this);
        PasscodeHelper.enablePasscode(getApplicationContext(), false);
        PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
        PasscodeHelper.resetPasscodeAttempts(this);
    }

    /**
     * Worked case: first entry "1234" is stored, the field is cleared, the second prompt is shown
     * and the counter becomes 1. A second "1234" goes to checkAndSetPin. A second "1243" clears
     * the field, shows the mismatch header and sets the counter to 0, so the next entry begins a
     * new pair.
     */
    private void handlePINSetup(String currentPINEnteredStr) {
        if (currentPINEnteredStr.length() < MINIMUM_PASSCODE_LENGTH) {
            return;
        }
        if (mPINEntryAttempt == 0) {
            mEarlierEnteredPIN = currentPINEnteredStr;
            reset();
            setHeaderText(R.string.set_pin_second);
            mPINEntryAttempt++;
        } else if (mPINEntryAttempt == 1 && !TextUtils.isEmpty(currentPINEnteredStr) && !TextUtils.isEmpty(mEarlierEnteredPIN)) {
            if (currentPINEnteredStr.equals(mEarlierEnteredPIN)) {
                checkAndSetPin(currentPINEnteredStr);
            } else {
                reset();
                setHeaderText(R.string.incorrect_pin_setup);
                mPINEntryAttempt = 0;
            }
        }
    }

    /**
     * If the requesting activity is HandsetViewerActivity, it is relaunched with its own extras
     * and REORDER_TO_FRONT, which brings a running instance forward rather than stacking a new
     * one. This screen then finishes.
     */
    private void PassCodeDismissed(int mPassCodeResultCode) {
        setResult(mPassCodeResultCode);
        if(PasscodeHelper.getActivity()instanceof HandsetViewerActivity){
            Bundle bundle = PasscodeHelper.getActivity().getIntent().getExtras();
            Intent newHandsetViewer = new Intent(getApplicationContext(),HandsetViewerActivity.class);
            newHandsetViewer.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            newHandsetViewer.putExtras(bundle);

            startActivity(newHandsetViewer);

        }
        finish();
    }

    private void savePasscodeAttempts(int passcodeAttempts) {
        SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(this);
        sharedPreferences.edit().putInt("passcode_attempts", passcodeAttempts).commit();
    }

    private int getPasscodeAttempts() {
        SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(this);
        return sharedPreferences.getInt("passcode_attempts", 0);
    }

    private void reset() {
        resetPINText();
    }

    private void resetPINText() {
        passcodeInput.setText("");
    }

    /**
     * Records the parent in PasscodeHelper before launching, because the back-press and dismissal
     * handling later read the requester from there.
     */
    public static void startActivityForResult(Activity parentActivity, int operationMode, boolean enforcedByOrg) {
        Intent intent = new Intent(parentActivity, PINLockActivity.class);
        PasscodeHelper.setActivity(parentActivity);
        intent.putExtra(OPERATION_MODE, operationMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (enforcedByOrg)
            intent.putExtra(ENFORCED_BY_ORG, true);
        parentActivity.startActivityForResult(intent, operationMode);
    }

    /**
     * Returns whether the account manager accepted the PIN. In initial setup it calls setPin.
     * After a change it calls resetPIN with the new bytes and then the old PIN's bytes. On success
     * both paths reset the attempts and set the use_passcode flag.
     */
    public boolean checkAndSetPin(String str) {
        boolean pinValidated = false;
        try {
            if (!TextUtils.isEmpty(str)) {
                if (isInitialPINSetup) {
                    pinValidated = ValnoRoAccountManager.setPin(this, ValnoRoAccountManager.getActiveAccount(this), str.getBytes(ValnoRoAccountManager.CHARSET));
                    if (pinValidated) {
                        PasscodeHelper.resetPasscodeAttempts(this);
                        ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).edit().putBoolean("use_passcode", true).commit();
                    }
                    PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
                } else {
                    // This is the old PIN kept from the verification step of the change flow.
                    String currentPINEnteredStr = PINLockActivity.mEarlierPINToBeChanged;
                    pinValidated = ValnoRoAccountManager.resetPIN(this, ValnoRoAccountManager.getActiveAccount(this), str.getBytes(ValnoRoAccountManager.CHARSET), currentPINEnteredStr.getBytes(ValnoRoAccountManager.CHARSET));
                    if (pinValidated) {
                        PasscodeHelper.resetPasscodeAttempts(this);
                        ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).edit().putBoolean("use_passcode", true).commit();
                    }
                    // The stored encrypted value holds the old PIN, so it is removed and the new
                    // PIN is encrypted. Dismissal then waits for the encryption callback instead
                    // of happening here.
                    if(pinValidated && isFingerprintAvailable(this) && !cancelFingerprint && isUseFingerprint(this) && ValnoRoAccountManager.hasFPEncryptedValueInSp(this))
                    {
                        ValnoRoAccountManager.removeFPEncryptedValueFromSp(this);
                        encryptFingerprint(str);
                    }else
                        PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
                }

            }
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (IllegalArgumentException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return pinValidated;
    }

    /**
     * Shows the dialog, then starts an AES fingerprint encryption of the PIN text. FAILED and HELP
     * results only update the dialog while the scan continues. AUTHENTICATED saves the ciphertext,
     * sets the use flag in validate-and-encrypt mode (in change mode it is already set), and
     * dismisses with success.
     */
    private void encryptFingerprint(String text) {
        showDialog();

        fingerprintDisposable = RxFingerprint.encrypt(EncryptionMethod.AES,this, null, text)
                .subscribe(result -> {
                    switch (result.getResult()) {
                        case FAILED:
                            setStatusText("Fingerprint not recognized, try again!", true);
                            break;
                        case HELP:
                            setStatusText(result.getMessage(), true);
                            break;
                        case AUTHENTICATED:
                            showSuccess();
                            ValnoRoAccountManager.saveFPEncryptedValueInSp(this,result.getEncrypted());
                            if(mCurrentOperationMode == PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT){
                                setUseFingerprint(this);
                            }
                            PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
                            break;
                    }
                }, throwable -> {
                    // If the key was invalidated, the fingerprint flag and stored value are
                    // cleared. The error is then logged and shown in the dialog.
                    if (RxFingerprint.keyInvalidated(throwable)) {
                        // the fingerprint key was invalidated, e.g. because the enrolled fingerprints changed
                        clearUseFingerprint(this);
                    }
                    Log.e("ERROR", "encrypt", throwable);
                    setStatusText(throwable.getMessage(), true);
                });
    }

    /**
     * Nothing happens when fingerprint is unavailable or no encrypted value is stored. Otherwise
     * the dialog is shown and the stored value is decrypted once the user's fingerprint is
     * accepted.
     */
    private void decryptFingerprint() {
        String encryptedText = ValnoRoAccountManager.getFPEncryptedValueFromSp(this);
        if (!isFingerprintAvailable(this) || TextUtils.isEmpty(encryptedText)) {
            return;
        }
        showDialog();

        fingerprintDisposable = RxFingerprint.decrypt(EncryptionMethod.AES,this, null, encryptedText)
                .subscribe(result -> {
                    switch (result.getResult()) {
                        case FAILED:
                            setStatusText("Fingerprint not recognized, try again!", true);
                            break;
                        case HELP:
                            setStatusText(result.getMessage(), true);
                            break;
                        case AUTHENTICATED:
                            showSuccess();
                            // The decrypted PIN goes through the same handling as typed input. A
                            // stored value that fails verification therefore counts as a failed
                            // attempt, and one that passes dismisses the screen.
                            handlePINEntered(result.getDecrypted());
                            break;
                    }
                }, throwable -> {
                    if (RxFingerprint.keyInvalidated(throwable)) {
                        // the fingerprint key was invalidated, e.g. because the enrolled fingerprints changed
                        clearUseFingerprint(this);
                    }
                    // After any decrypt error, fingerprint is marked cancelled so later resumes do
                    // not retry. The dialog is closed and the keyboard forced up for typed entry.
                    cancelFingerprint = true;
                    fingerprintDisposeAndDismissIfRequired();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    setStatusText(throwable.getMessage(), true);
                    WDLog.getLog().printStackTrace(throwable);
                });
    }

    /**
     * Does nothing unless the dialog exists and is showing. Errors go through showError, which
     * also changes the icon and color and resets them later.
     */
    private void setStatusText(String text, boolean error) {
        if (fingerprintDialog == null || !fingerprintDialog.isShowing()) {
            return;
        }
        if (error) {
            showError(text);
        } else {
            TextView statusTextView = (TextView) fingerprintDialog.findViewById(R.id.fingerprint_status);
            statusTextView.setText(text);

        }
    }

    /**
     * Shows the success icon, hides the cancel button and sets success text. If the dialog is
     * still showing 1300 ms later, the scan is disposed and the dialog closed.
     */
    private void showSuccess() {
        ImageView fingerPrintView = (ImageView) fingerprintDialog.findViewById(R.id.fingerprint_icon);
        fingerPrintView.setImageResource(R.drawable.ic_fingerprint_success);
        Button actionCancel = (Button) fingerprintDialog.findViewById(R.id.cancel_button);
        actionCancel.setVisibility(View.INVISIBLE);

        TextView statusTextView = (TextView) fingerprintDialog.findViewById(R.id.fingerprint_status);
        statusTextView.setText(getString(R.string.fingerprint_success));
        statusTextView.setTextColor(ContextCompat.getColor(this, R.color.success_color));

        fingerPrintView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fingerprintDialog == null || !fingerprintDialog.isShowing()) {
                    return;
                }
                fingerprintDisposeAndDismissIfRequired();
            }
        }, 1300);

    }

    private void showError(CharSequence error) {
        if (fingerprintDialog == null || !fingerprintDialog.isShowing()) {
            return;
        }
        TextView statusTextView = (TextView) fingerprintDialog.findViewById(R.id.fingerprint_status);
        statusTextView.setText(error);
        ImageView fingerPrintView = (ImageView) fingerprintDialog.findViewById(R.id.fingerprint_icon);
        fingerPrintView.setImageResource(R.drawable.ic_fingerprint_error);

        statusTextView.setTextColor(ContextCompat.getColor(this, R.color.warning_color));
        // After 1600 ms the hint text, hint color and default icon are restored. Each error posts
        // its own reset.
        statusTextView.postDelayed(mResetErrorTextRunnable, 1600);
    }

    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (fingerprintDialog == null || !fingerprintDialog.isShowing()) {
                return;
            }
            TextView statusTextView = (TextView) fingerprintDialog.findViewById(R.id.fingerprint_status);
            statusTextView.setTextColor(ContextCompat.getColor(PINLockActivity.this, R.color.hint_color));
            statusTextView.setText(getString(R.string.fingerprint_hint));
            ImageView fingerPrintView = (ImageView) fingerprintDialog.findViewById(R.id.fingerprint_icon);
            fingerPrintView.setImageResource(R.drawable.ic_fp_40px);

        }
    };

    /**
     * Any exception from show() is caught and ignored. The status text only appears if the dialog
     * is actually showing, because setStatusText checks that first.
     */
    private void showDialog() {
        if (fingerprintDialog != null) {
            try {
                fingerprintDialog.show();
            } catch (Exception e) {
            }
            if (!isFingerprintAvailable(this)) {
                setStatusText("Fingerprint not available", true);
            } else {
                setStatusText("Touch sensor", false);
            }
        }
    }

    /**
     * Disposes the scan subscription before closing the dialog. Both steps check their state
     * first, so onPause, onStop and onDestroy can each call this without harm.
     */
    private void fingerprintDisposeAndDismissIfRequired() {
        fingerprintDisposableDisposeIfRequired();
        fingerprintDialogDismissIfShowing();
    }

    private void fingerprintDisposableDisposeIfRequired() {
        if (fingerprintDisposable != null && !fingerprintDisposable.isDisposed()) {
            fingerprintDisposable.dispose();
        }
    }

    private void fingerprintDialogDismissIfShowing() {
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            try {

                fingerprintDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        fingerprintDisposeAndDismissIfRequired();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared old PIN so it is not kept after this screen is destroyed.
        mEarlierPINToBeChanged = null;
        fingerprintDisposeAndDismissIfRequired();
        super.onDestroy();
    }
}
