/*
 * Makes the user choose which account becomes active when several active accounts exist. Each
 * account's server appears in an alphabetically sorted list, and Continue stays disabled until a
 * row is tapped. With exactly one account, the screen either shows a dialog that leads to logout
 * (when a WWW account exists) or selects that account, shows a toast and finishes. Otherwise the
 * chosen account is set active on a background thread under a non-cancelable dialog, then a toast
 * names its mail and server and the activity finishes. Back presses are ignored, so the user must
 * choose.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.GoodActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.utils.ValnoroSDKUtils;

import java.util.Comparator;

public class SelectAccountAfterSubDomainSeparationActivity extends GoodActivity {

    private ListView listview;
    private ArrayAdapter<String> listAdapter;
    /**
     * Starts at 0, but Continue is only enabled after a row tap sets it. It indexes the sorted
     * adapter, not the account array.
     */
    private int selectedPosition = 0;
    private boolean onUpgrade = false;
    /**
     * showSignInToast reads this account's name, so it must be set before that call.
     */
    Account selectedAccount = null;
    /**
     * True when the "dont_know_site" preference is false or missing.
     */
    private boolean authenticatedFromWWW = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Account[] activeAccountList = ValnoRoAccountManager.getActiveAccountList(this);

        //with a single account there is nothing to choose
        if (activeAccountList.length == 1) {
            //only the WWW account exists: no site was found, so log out
            if (ValnoRoAccountManager.getWWWAccount(this) != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.no_site_found));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogoutActivity.startActivity(SelectAccountAfterSubDomainSeparationActivity.this, null);
                    }
                });
                builder.show();
            }
            else {

                // The list is fetched again and its only entry is taken. That account drives the
                // toast.
                selectedAccount = ValnoRoAccountManager.getActiveAccountList(this)[0];
                showSignInToast();
                finish();
            }
            // Returning here skips the layout setup. In the dialog branch the activity stays open
            // with no content view until OK starts logout.
            return;
        }

        Bundle bundle = getIntent().getExtras();
        // Any non-null "onUpgrade" string extra turns on upgrade mode, whatever its value.
        if (bundle != null && bundle.getString("onUpgrade") != null) {
            onUpgrade = true;
        }
        SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(this);
        if(!preferences.getBoolean("dont_know_site", false)) {
            authenticatedFromWWW = true;
        }
        // The key is removed right after it is read, so the flag only affects this launch.
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(this).edit();
        editor.remove("dont_know_site");
        editor.apply();
        if (onUpgrade)
            setTitle(getString(R.string.aboutThisVersion));
        setContentView(R.layout.subdomain_separation_upgrade);

        // The association text appears only when the user neither came from the WWW flow nor is in
        // upgrade mode.
        if(!authenticatedFromWWW && !onUpgrade) {

            TextView doneText = (TextView) findViewById(R.id.valnoro_done_organizing);
            doneText.setVisibility(View.VISIBLE);
            doneText.setText(getString(R.string.yourEmailAssociates));
        }
        Button continueButton = (Button) findViewById(R.id.continue_button);
        continueButton.setEnabled(false);
        // The grey filter marks the button as disabled. The list click handler enables the button
        // and removes the filter.
        continueButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.CLEAR);
        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The server is looked up by the tapped position in the sorted adapter. The first
                // active account whose server string matches becomes selectedAccount.
                String server = listAdapter.getItem(selectedPosition);
                Account[] accounts  = ValnoRoAccountManager.getActiveAccountList(SelectAccountAfterSubDomainSeparationActivity.this);
                for (Account account : accounts) {
                    // Matching compares each account's server with the selected server.
                    // If nothing matches, selectedAccount keeps its earlier value.
                    if(server.equals(ValnoRoAccountManager.getServerFromAccountName(SelectAccountAfterSubDomainSeparationActivity.this, account.name))) {
                        selectedAccount = account;
                        break;
                    }
                }
                // execute() runs the task on AsyncTask's default executor. The dialog blocks input
                // until onPostExecute.
                new AsyncTask<Void, Void, Void>() {

                    ProgressDialog mProgressDialog;

                    @Override
                    protected void onPreExecute() {
                        mProgressDialog = ProgressDialog.show(SelectAccountAfterSubDomainSeparationActivity.this,
                                getString(R.string.loading),
                                getString(R.string.please_wait), true);
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.setCancelable(false);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Switching the active account happens off the UI thread.
                        ValnoRoAccountManager.setActiveAccount(selectedAccount, SelectAccountAfterSubDomainSeparationActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // The toast is shown before finish(), using the account just set active.
                        showSignInToast();
                        finish();
                    }
                }.execute();
            }
        });


        listview = (ListView) findViewById(R.id.subdomain_list);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                selectedPosition = position;
                Button button = (Button) findViewById(R.id.continue_button);
                button.setEnabled(true);
                button.getBackground().setColorFilter(null);
            }
        });

        //set adapter
        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (Account account : activeAccountList) {
            listAdapter.add(ValnoRoAccountManager.getServerFromAccountName(this, account.name));

        }

        // The sort uses plain String.compareTo, which is case-sensitive, so "Beta" sorts before
        // "alpha". Two accounts on the same server would give two equal rows, and both rows map to
        // the first matching account.
        listAdapter.sort(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                    return s1.compareTo(s2);
            }
        });

        listview.setAdapter(listAdapter);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Builds the text from the signed-in label, the mail part of selectedAccount's name, a
     * separator and the server part. A null selectedAccount here would throw.
     */
    private void showSignInToast()
    {
        Toast.makeText(this,
                getString(R.string.signedInAs) + ValnoRoAccountManager.getMailFromAccountName(this, selectedAccount.name) +
                getString(R.string.signedInAs_seperetor) + ValnoRoAccountManager.getServerFromAccountName(this, selectedAccount.name)
                , Toast.LENGTH_LONG).show();
    }
}
