package com.valnoro.android.authenticator;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.GoodAppCompatActivity;

/**
 * Help for a user at sign-in who does not know the address of their site; the typed e-mail
 * ("email") is shown as a reminder of the account.
 */
public class WhatsYourSiteActivity extends GoodAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_your_site_activity);
        setTitle(R.string.enter_site);
        ((TextView) findViewById(R.id.whats_your_site_email)).setText(getIntent().getStringExtra("email"));
        findViewById(R.id.whats_your_site_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
