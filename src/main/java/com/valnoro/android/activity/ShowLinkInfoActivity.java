/*
 * Shows the name and icon of a file reached through a link and lets the user choose register, sign
 * in or a tour. Each choice sets LINK_INFO_RESULT_REGISTER, LINK_INFO_RESULT_SIGN_IN or
 * LINK_INFO_RESULT_TOUR as the result and finishes. All text comes from intent extras read in
 * onCreate, and link_create_account decides which action the main button takes and which the
 * secondary link takes. On non-tablets the screen is locked to portrait, and onDestroy releases
 * that lock.
 */
package com.valnoro.android.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.GoodActivity;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;

public class ShowLinkInfoActivity extends GoodActivity {

    public static final int LINK_INFO_RESULT_REGISTER = 1;
    public static final int LINK_INFO_RESULT_SIGN_IN = 2;
    public static final int LINK_INFO_RESULT_TOUR = 3;

    private String mOwenerEmail;
    private String mFileName;
    private String mServerHost;
    private String mOwenerName;
    private Boolean mCreateAccount;
    
    public static final int LINK_INFO_RESULT = 1121;	
    /**
     * Records that onCreate locked portrait, so onDestroy resets only an orientation this screen
     * changed.
     */
    private boolean isCellolar = false;

    @Override
    protected void onDestroy() {
        if(isCellolar)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_info_layout);

        if( !ValnoroUtils.isTablet( this ) ){
			isCellolar = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        // The extras are required. A missing Bundle fails here, a missing link_create_account
        // fails when unboxed at its first use, and a null link_file_name fails at lastIndexOf.
        mOwenerEmail = (String) getIntent().getExtras().get("link_owner_email");
        mFileName = (String)getIntent().getExtras().get("link_file_name");
        mOwenerName = (String)getIntent().getExtras().get("link_owner_name");
        mCreateAccount = (Boolean)getIntent().getExtras().get("link_create_account");
        mServerHost = (String)getIntent().getExtras().get("link_host");


        TextView fileName = (TextView) findViewById(R.id.fileName);
        ImageView fileIcon = (ImageView) findViewById(R.id.fileIcon);
        Button mainButton = (Button) findViewById(R.id.mainBtn);
        TextView link1Desc = (TextView) findViewById(R.id.link1Desc);
        TextView link1 = (TextView) findViewById(R.id.link1);
        TextView tourLnk = (TextView) findViewById(R.id.tourLnk);
        TextView linkInfoRequires = (TextView) findViewById(R.id.link_info_requires);

        // When link_create_account is true, the main button offers create account and returns
        // REGISTER, and the secondary link offers sign in and returns SIGN_IN. When it is false,
        // the two roles swap, along with the description text.
        link1Desc.setText(mCreateAccount ? R.string.link_info_have_account : R.string.link_info_dont_have_account);
        fileName.setText(mFileName);
        // A file name without a dot has no extension, so only "a" is passed. For example,
        // "deck.pptx" becomes "a.pptx", so the content type depends only on the extension.
        int dotIndex = mFileName.lastIndexOf(".");
        String documentContentType = DocumentLinkHandler.getDocumentContentTypeFromFileName("a" + (dotIndex >= 0 ? mFileName.substring(dotIndex) : ""));
        fileIcon.setImageResource(
                ValnoroUtils.getIconResourceIDFromContentType(ShowLinkInfoActivity.this, mFileName, documentContentType, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_MEDIUM));

        mainButton.setText(mCreateAccount ? R.string.create_account : R.string.label_signin);

        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCreateAccount) {
                    ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_REGISTER);
                } else {
                    ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_SIGN_IN);
                }
                ShowLinkInfoActivity.this.finish();
            }
        });

        link1.setText(mCreateAccount ? R.string.label_signin : R.string.register);

        link1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCreateAccount) {
                    ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_SIGN_IN);
                } else {
                    ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_REGISTER);
                }
                ShowLinkInfoActivity.this.finish();
            }
        });

        tourLnk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLinkInfoActivity.this.setResult(LINK_INFO_RESULT_TOUR);
                ShowLinkInfoActivity.this.finish();
            }
        });

        // The host is wrapped in bold tags and inserted as the format argument. Html.fromHtml then
        // turns the tags into bold styling, so the host stands out inside the register or sign-in
        // sentence.
        linkInfoRequires.setText(Html.fromHtml(getString(mCreateAccount ? R.string.link_info_requires_register : R.string.link_info_requires_sign_in, "<b>" + mServerHost + "</b>")), TextView.BufferType.SPANNABLE);
    }
}
