package com.valnoro.android.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnoro.android.R;
import com.valnoro.android.activity.LogoutActivity;

/**
 * Shown when the app's stored-data key cannot be used: the user signs out of all accounts, which
 * clears the stored data, and signs in again.
 */
public class SecurityExceptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_exception_activity);
        setFinishOnTouchOutside(false);
        findViewById(R.id.security_exception_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValnoroSecureDataCrypter.resetDataCrypter(SecurityExceptionActivity.this);
                LogoutActivity.startActivity(SecurityExceptionActivity.this, null);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
