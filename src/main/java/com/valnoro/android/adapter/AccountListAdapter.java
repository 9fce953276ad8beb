/*
 * Builds the navigation drawer's list of the device's accounts other than the active one, and
 * switches accounts when a row is tapped. The constructor takes a snapshot of the accounts once,
 * so the list does not follow later account changes. getView fills each row with the mail and
 * server taken from the account name and attaches the tap handler. switchToAccount clears the
 * drawer selections, stores the new active account and restarts LaunchActivity in a fresh task.
 */
package com.valnoro.android.adapter;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's other accounts; a tap switches to that account and restarts the app's start-up for
 * it.
 */
public class AccountListAdapter extends BaseAdapter {

    private final Activity mActivity;
    /**
     * Filled once in the constructor; every adapter position indexes this list.
     */
    private final List<Account> mAccounts = new ArrayList<>();

    public AccountListAdapter(Activity activity, ListView listView) {
        mActivity = activity;
        Account active = ValnoRoAccountManager.getActiveAccount(activity);
        Account[] accounts = ValnoRoAccountManager.getActiveAccountList(activity);
        if (accounts != null) {
            for (Account account : accounts) {
                // Account.equals compares name and type, so only the active account is skipped;
                // when there is no active account, every account is listed.
                if (!account.equals(active))
                    mAccounts.add(account);
            }
        }
    }

    /** The list sits inside the drawer's own scrolling layout, so it is as tall as its rows. */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // Adds up each row's measured height and then the dividers between rows. For example,
        // three rows of 48px with a 2px divider give 144 + 2 * 2 = 148px.
        int height = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getCount(); i++) {
            // A new row is inflated for each measurement, so no recycled view affects the result.
            View row = getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are count - 1 dividers, and Math.max keeps the total from going negative when the
        // list is empty.
        params.height = height + listView.getDividerHeight() * Math.max(0, getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    @Override
    public Account getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not stable account ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.account_row, parent, false);
        final Account account = mAccounts.get(position);
        ((TextView) convertView.findViewById(R.id.account_row_mail)).setText(ValnoRoAccountManager.getMailFromAccountName(mActivity, account.name));
        ((TextView) convertView.findViewById(R.id.account_row_server)).setText(ValnoRoAccountManager.getServerFromAccountName(mActivity, account.name));
        // The listener is set again on every bind, so a recycled row always switches to the
        // account it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToAccount(account);
            }
        });
        return convertView;
    }

    private void switchToAccount(Account account) {
        NavigationListAdapter.clearSelections();
        ValnoRoAccountManager.setActiveAccount(account, mActivity);
        Intent intent = new Intent(mActivity, LaunchActivity.class);
        intent.putExtra("activeAccount", account);
        // NEW_TASK together with CLEAR_TASK clears the back stack, so nothing from the previous
        // account's screens can be returned to.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(intent);
        mActivity.finish();
    }
}
