package com.valnoro.android.activity;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.GoodAppCompatActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.Date;

/**
 * The details of a workspace ("workspace", "title", "account") or, with "document_details", of a
 * document or folder in it.
 */
public class InfoActivity extends GoodAppCompatActivity {

    private final StringBuilder mDetails = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        final Integer workspaceId = (Integer) extras.get("workspace");
        final Account account = (Account) extras.get("account");
        final FolderOrDocument item = (FolderOrDocument) extras.getSerializable("document_details");
        setTitle(R.string.info_title);
        ((TextView) findViewById(R.id.info_name)).setText(extras.getString("title"));
        if (item != null) {
            ((ImageView) findViewById(R.id.info_icon)).setImageResource(item.isFolder() ? R.drawable.folder
                    : ValnoroUtils.getIconResourceIDFromFileName(this, item.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));
            if (item.getOriginalSize() != null)
                add(R.string.info_size, Formatter.formatShortFileSize(this, item.getOriginalSize()));
            add(R.string.info_created, item.getCreationDate());
            add(R.string.info_modified, item.getModifiedDate() != null ? item.getModifiedDate() : item.getLastUpdated());
            add(R.string.info_owner, item.getSender());
            add(R.string.info_location, item.getFolder());
            show();
        } else {
            ((ImageView) findViewById(R.id.info_icon)).setImageResource(R.drawable.wd_ic_group_black_24dp);
        }
        if (workspaceId != null && account != null) {
            new AsyncTask<Void, Void, WorkspaceInfoJson>() {
                @Override
                protected WorkspaceInfoJson doInBackground(Void... voids) {
                    try {
                        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(InfoActivity.this, account);
                        WorkspaceInfoJson ws = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(String.valueOf(workspaceId));
                        return ws != null ? ws : apiManager.getWebAndCacheApiClient().getWorkspaceInfo(String.valueOf(workspaceId));
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(WorkspaceInfoJson ws) {
                    if (ws == null)
                        return;
                    if (item == null) {
                        add(R.string.info_description, ws.getDescription());
                        add(R.string.info_created, ws.getCreationDate());
                        add(R.string.info_creator, ws.getCreator() == null ? null : ws.getCreator().getName());
                        add(R.string.info_files, ws.getTotalFilesCount() == null ? null : String.valueOf(ws.getTotalFilesCount()));
                    } else {
                        add(R.string.workspaces, ws.getName());
                    }
                    show();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void add(int labelResId, Object value) {
        if (value == null || value.toString().isEmpty())
            return;
        String text = value instanceof Date ? DateFormat.getMediumDateFormat(this).format((Date) value) + " "
                + DateFormat.getTimeFormat(this).format((Date) value) : value.toString();
        mDetails.append(mDetails.length() > 0 ? "\n" : "").append(getString(labelResId)).append(": ").append(text);
    }

    private void show() {
        ((TextView) findViewById(R.id.info_details)).setText(mDetails);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
