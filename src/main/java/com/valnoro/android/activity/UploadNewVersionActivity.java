/*
 * Screen for uploading a new version of an existing document. The static startActivity packs the
 * account, document, file URI and user details into intent extras, and onCreate reads them back
 * before it builds the form. The notify switch controls whether the email fields are shown and,
 * for documents with read confirmation, a note layout. The upload button passes the file path and
 * the optional subject and body to the UploadManager queue, then closes the screen.
 * setBundleValues must run before setViews, because setViews dereferences mDocument and mAccount.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.UserDataJson;

public class UploadNewVersionActivity extends AbstractBaseRoboSherlockFragmentActivity {

    private Account mAccount;
    private WDFile mDocument;
    private Uri mFileToUploadUri;
    private UserDataJson mUserDetails;

    private EditText mFormSubjectText;
    private EditText mFormBodyText;
    private SwitchCompat mFormEmailSwitch;
    private LinearLayout mFormEmailLayout;

    /**
     * Keys shared by startActivity, which writes the extras, and setBundleValues, which reads
     * them; renaming one side leaves the other reading nothing.
     */
    private static final String ACCOUNT = "account";
    private static final String DOCUMENT = "document";
    private static final String FILE_URI = "fileUri";
    private static final String USER_DETAILS = "userDetails";

    @Override
    public void refreshContent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        // Finishing and returning here keeps setViews from running when there are no extras and
        // the fields are still unset.
        if (!setBundleValues()) {
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setViews();
    }

    /**
     * Returns false only when the intent carries no extras bundle at all; each value is cast to
     * the type that startActivity put in.
     */
    private boolean setBundleValues() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAccount = (Account) bundle.get(ACCOUNT);
            mDocument = (WDFile) bundle.get(DOCUMENT);
            mFileToUploadUri = (Uri) bundle.get(FILE_URI);
            mUserDetails = (UserDataJson) bundle.get(USER_DETAILS);
            return true;
        }
        return false;
    }

    private void setViews() {
        setTitle(R.string.upload_new_version);
        setContentView(R.layout.upload_new_version_activity);

        ImageView fileIcon = (ImageView) findViewById(R.id.fileIcon);
        fileIcon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(this, mDocument.getFilename(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));

        TextView fileName = (TextView) findViewById(R.id.fileName);
        fileName.setText(mDocument.getFilename());

        mFormEmailSwitch = (SwitchCompat) findViewById(R.id.cbSendEmail);
        mFormEmailLayout = (LinearLayout) findViewById(R.id.emailLayout);
        mFormSubjectText = (EditText) findViewById(R.id.emailSubject);
        mFormBodyText = (EditText) findViewById(R.id.emailBody);

        // The listener is attached before setChecked below, so it can react to the initial state.
        // CompoundButton fires it only on a real change, so setChecked(true) runs it and shows the
        // email layout, while setChecked(false) on an unchecked switch does not.
        mFormEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // For read-confirmation documents the note is hidden while notification is on and
                // shown while it is off.
                if (mDocument.getReadConfirmation()) {
                    LinearLayout noteMessage = (LinearLayout) findViewById(R.id.noteLayout);
                    noteMessage.setVisibility((isChecked ? View.GONE : View.VISIBLE));
                }
                if (isChecked) {
                    mFormEmailLayout.setVisibility(View.VISIBLE);
                } else {
                    mFormEmailLayout.setVisibility(View.GONE);
                }
            }
        });

        // A null room or the room "0" counts as no workspace. In that case, for example room "0",
        // the exchange text is shown and notification defaults to on; any other room gets the
        // workspace text with notification off.
        if (mDocument.getRoom() != null && !mDocument.getRoom().equals("0")){
            mFormEmailSwitch.setText(getString(R.string.upload_new_version_workspace_notify));
            mFormEmailSwitch.setChecked(false);
        } else {
            mFormEmailSwitch.setText(getString(R.string.upload_new_version_exchange_notify));
            mFormEmailSwitch.setChecked(true);
        }
        // The subject uses the user's full name. When there are no details or the name is null or
        // empty, it falls back to the mail address derived from the account name.
        String displayName = null;
        if (mUserDetails != null) {
            displayName = mUserDetails.getFullName();
        }
        if (TextUtils.isEmpty(displayName))
            displayName = ValnoRoAccountManager.getMailFromAccountName(this, mAccount.name);

        mFormSubjectText.setText(getString(R.string.upload_new_version_default_subject, displayName));

        Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
        // The null checks let layouts without these buttons still load.
        if (btnCancel != null)
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        Button btnUpload = (Button) this.findViewById(R.id.btnUpload);
        if (btnUpload != null) {
            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String emailSubject = null;
                    String emailBody = null;
                    // Subject and body stay null when notification is off, and the checked flag is
                    // passed on separately.
                    if (mFormEmailSwitch.isChecked()) {
                        emailSubject = mFormSubjectText.getText().toString();
                        emailBody = mFormBodyText.getText().toString();
                    }
                    // Only the path of the chosen URI is passed on, and the activity finishes
                    // right after enqueueing without waiting for any result.
                    UploadManager.getUploadManager(UploadNewVersionActivity.this).enqueueExistingFileUploadTask(mDocument,
                            UploadNewVersionActivity.this, mFileToUploadUri.getPath(), mFormEmailSwitch.isChecked(), emailSubject,
                            emailBody);
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button closes the screen, just as Cancel does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Entry point for other activities. Each extra goes through an Intent.putExtra overload, so
     * the document and user-details types must be parcelable or serializable.
     */
    public static void startActivity(Activity activity, Account account, WDFile document, Uri fileUri, UserDataJson userDetails) {
        Intent intent = new Intent(activity, UploadNewVersionActivity.class);
        intent.putExtra(ACCOUNT, account);
        intent.putExtra(DOCUMENT, document);
        intent.putExtra(FILE_URI, fileUri);
        intent.putExtra(USER_DETAILS, userDetails);
        activity.startActivity(intent);
    }
}
