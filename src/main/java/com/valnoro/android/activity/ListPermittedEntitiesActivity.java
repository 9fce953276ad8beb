/*
 * Lists the recipients who hold permissions on one document and lets the user revoke a recipient
 * or open the permission editor for them. onCreate reads the document and account from the intent
 * extras, works out whether the file counts as protected, and then calls refreshContent.
 * refreshContent runs JSONParse, which fetches the permissions and permission templates in the
 * background and builds the list adapter without the signed-in user's own entry. A row action
 * stores its recipient in mEntity before revokeAccess or the editor uses it. A fully successful
 * revoke, or a RESULT_OK reply from the editor, reloads the list.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.adapter.ListPermittedEntitiesAdapter;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.SdsRevokePermissionsJson;
import com.valnoro.mime.MimeGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the search listener so that text typed into the action bar search view filters the
 * adapter's rows.
 */
public class ListPermittedEntitiesActivity extends AbstractBaseRoboSherlockFragmentActivity implements SearchView.OnQueryTextListener {

    /**
     * Shared by every instance of this screen and reloaded on every refresh, so it always holds
     * the templates of the account that was loaded last.
     */
    private static ItemListJson mListPermissionTemplates = null;
    private Account mAccount;
    private ListPermittedEntitiesAdapter mListPermittedEntitiesAdapter;
    private Context mContext;
    private Menu mMenu = null;
    /**
     * Recipient targeted by the last row action; it must be set before revokeAccess runs, because
     * its background thread reads it.
     */
    private EntityPermissionJson mEntity;
    private String mWorkspace;
    private String mGuid;
    private FolderOrDocument mFod;
    private ManageSentPermissionsActivity.EnterpriseType mEnterpriseType = null;
    /**
     * Intent extra key whose Boolean value can override protection, but only for files in the
     * image MIME group.
     */
    public static String PROTECT_IMAGES = "protect_images";
    /**
     * Stays null until onCreate sets it, then is handed to every adapter built by JSONParse.
     */
    private Boolean fileProtected = null;
    /**
     * Request code for the permission editor, matched again in onActivityResult.
     */
    private final int PERMISSIONS_REQUEST_CODE = 1212;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        mContext = this;
        setContentView(R.layout.list_permitted_entities_layout);

        Intent intent = getIntent();
        mWorkspace = "";
        mGuid = "";
        // Without extras there is no document or account to show, so the screen closes before
        // reading any of them.
        if (intent.getExtras() == null) {
            finish();
            return;
        }

        mEnterpriseType = ValnoroUtils.getEnterpriseType();

        mFod = (FolderOrDocument) intent.getExtras().get("document_details");
        String fileName = mFod.getName();
        mWorkspace = mFod.getRoom();
        mGuid = mFod.getGuid();
        mAccount = (Account) intent.getExtras().get("account");

        // A missing conversion status is derived from the PDF download size: a size of null or 0
        // gives NOT_SUPPORTED, and any other size, such as 2048, gives SUPPORTED.
        String pdfConversionStatus = mFod.getPdfConversionStatus();
        if(pdfConversionStatus == null){
            pdfConversionStatus = "SUPPORTED";
            Long size = mFod.getDownloadPdfSize();
            if (size == null || size == 0)
                pdfConversionStatus = "NOT_SUPPORTED";
        }

    boolean pdfConvertable;
    // Any status other than NOT_SUPPORTED counts as convertible.
    if(pdfConversionStatus.equals("NOT_SUPPORTED"))
            pdfConvertable = false;
        else
            pdfConvertable = true;

        // Protection starts out equal to convertibility; only a convertible image with the
        // PROTECT_IMAGES extra can change it, and an error during the MIME lookup leaves it
        // unchanged.
        fileProtected = pdfConvertable;
        if (pdfConvertable == true) {
            try {
                MimeGroup mimeGroup = ValnoroUtils.getMimeGroupFromContentType(mFod.getContentType());
                if ((intent.getExtras().containsKey(PROTECT_IMAGES) == true) &&
                        (mimeGroup == MimeGroup.IMAGE)) {
                    fileProtected = (Boolean) intent.getExtras().get(PROTECT_IMAGES);
                }
            } catch (Exception e) {
            }

            // Once protection is off, the document itself is marked NOT_SUPPORTED, so the copy
            // later passed to the permission editor carries that status.
            if (fileProtected == Boolean.FALSE) {
                mFod.setPdfConversionStatus("NOT_SUPPORTED");
            }
        }

        TextView fileNameView = (TextView) findViewById(R.id.file_name);
        fileNameView.setText(fileName);

        ImageView fileIconView = (ImageView) findViewById(R.id.file_icon);
        // Builds a path that ends in the file's extension, for example "report.pdf" gives
        // "/aaa.pdf"; a name without a dot gives an empty string.
        String fileExt = (fileName.lastIndexOf(".") >= 0) ? "/aaa" + fileName.substring(fileName.lastIndexOf(".")) : "";
        fileIconView.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(this, fileExt, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        this.setTitle(R.string.recipients);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The first load starts only after the header views are filled in.
        refreshContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // The menu is cleared and inflated again on each call, but the search view is created and
        // attached only on the first call, while mMenu is still null.
        menu.clear();
        inflater.inflate(R.menu.list_permitted_entities_menu, menu);
        if (mMenu == null) {
            mMenu = menu;

            SearchView searchView = new SearchView(this);
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setOnQueryTextListener(this);
            // The search action always shows in the action bar and collapses into its view.
            menu.findItem(R.id.action_search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        return true;
    }

    @Override
    public void refreshContent() {
        // Each refresh starts a new task that fetches the data again and replaces the adapter.
        new JSONParse().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen rather than navigating to a parent activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * For a revoked recipient no dialog is shown and the editor opens directly. This depends on
     * mListPermissionTemplates already having been loaded by JSONParse.
     */
    public void prepareRowDialog(EntityPermissionJson entity, Dialog dialogContext) {
        if (entity.getPermissions().getRevoked()) { //No dialog
            mEntity = entity;
            ArrayList permissionTemplates = (ArrayList) mListPermissionTemplates.getItems();
            ValnoroUtils.UpdatePermissionTemplateNames(this, permissionTemplates);
            ManageSentPermissionsActivity.startActivityForResult(this,
                    mAccount, mEntity, mFod, permissionTemplates, mEnterpriseType, -1, PERMISSIONS_REQUEST_CODE);
            return;
        }
        LinearLayout revoke_view = (LinearLayout) dialogContext.findViewById(R.id.revoke_access_recipients_list_button);
        LinearLayout manage_view = (LinearLayout) dialogContext.findViewById(R.id.manage_permissions_recipients_list_button);
        // Both buttons carry the recipient as their tag, so the one shared listener can tell which
        // row it acts on.
        revoke_view.setTag(entity);
        manage_view.setTag(entity);

        revoke_view.setOnClickListener(mContextMenuClickListener);
        manage_view.setOnClickListener(mContextMenuClickListener);
        dialogContext.show();
    }

    private View.OnClickListener mContextMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // mEntity is taken from the tag before either action, because revokeAccess and the
            // editor both read it.
            mEntity = (EntityPermissionJson) view.getTag();

            switch (view.getId()) {
                case R.id.revoke_access_recipients_list_button: {
                    new revokeAccess().execute();
                    break;
                }
                case R.id.manage_permissions_recipients_list_button: {
                    ArrayList permissionTemplates = (ArrayList) mListPermissionTemplates.getItems();
                    ValnoroUtils.UpdatePermissionTemplateNames(ListPermittedEntitiesActivity.this, permissionTemplates);
                    ManageSentPermissionsActivity.startActivityForResult(ListPermittedEntitiesActivity.this,
                            mAccount, mEntity, mFod, permissionTemplates, mEnterpriseType, -1, PERMISSIONS_REQUEST_CODE);

                    break;
                }
            }

            // The adapter's row dialog is dismissed after either button is handled.
            if (mListPermittedEntitiesAdapter.getContextMenuDialog() != null) {
                mListPermittedEntitiesAdapter.getContextMenuDialog().dismiss();
            }
        }
    };

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the default handling, because filtering already happens
        // on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters on each keystroke; the adapter exists only after the first JSONParse has
        // finished.
        mListPermittedEntitiesAdapter.filter(query);
        return false;
    }

    /**
     * Loads the permissions for mGuid together with the templates; any exception during loading
     * makes the result null.
     */
    private class JSONParse extends AsyncTask<String, String, ItemListJson> {
        private ProgressDialog mSpinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mSpinner = new ProgressDialog(ListPermittedEntitiesActivity.this.mContext);
            Resources res = ListPermittedEntitiesActivity.this.mContext.getResources();
            String loading_file_permissions_info = res.getString(R.string.loading_file_recipients);
            mSpinner.setTitle(loading_file_permissions_info);
            String composer_spinner_body_text = res.getString(R.string.composer_spinner_body_text);
            mSpinner.setMessage(composer_spinner_body_text);
            mSpinner.setIndeterminate(true);
            // The spinner can't be cancelled, so the user waits until the load ends.
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected ItemListJson doInBackground(String... args) {
            ItemListJson json = null;

            ValnoRoApiManager valnoroApiManager = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedEntitiesActivity.this, mAccount);
            try {
                // Permissions are read through the web-only client on every refresh. Templates are
                // fetched on every refresh as well.
                json = valnoroApiManager.getWebOnlyApiClient().getPermissions(mGuid);
                // Templates go into the static field only when the permission call succeeded
                // first, so a failed permission fetch leaves the previous templates in place.
                mListPermissionTemplates = valnoroApiManager.getSyncingWebAndUpdateCacheApiClient(null).listPermissionTemplates();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                json = null;
            }

            return json;

        }

        @Override
        protected void onPostExecute(ItemListJson itemListJson) {
            mSpinner.dismiss();
            // Without permission data there is nothing to show, so the screen closes.
            if (itemListJson == null) {
                ListPermittedEntitiesActivity.this.finish();
                return;
            }

            ListView listView = (ListView) findViewById(R.id.permitted_entities_list);
            List<EntityPermissionJson> list = (List<EntityPermissionJson>) itemListJson.getItems();
            // Drops the signed-in user's own entry, matching the address to the session user id
            // without regard to case, so "Ann@host" matches "ann@host". Only the first match is
            // removed, and if the lookup fails the list is kept as it is.
            int pos = -1;
            try {
                String userId = ValnoRoAccountManager.getUserIdFromSession(ListPermittedEntitiesActivity.this, mAccount);
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPermittedEntity().getAddress().equalsIgnoreCase(userId)) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) {
                    list.remove(pos);
                }
            } catch (Exception e) {
            }

            // Template names are updated before the adapter is built so that rows show the updated
            // names.
            List permissionTemplateJsonList = mListPermissionTemplates.getItems();
	        ValnoroUtils.UpdatePermissionTemplateNames(ListPermittedEntitiesActivity.this, permissionTemplateJsonList);
            mListPermittedEntitiesAdapter = new ListPermittedEntitiesAdapter(ListPermittedEntitiesActivity.this, list, permissionTemplateJsonList, fileProtected);
            listView.setAdapter(mListPermittedEntitiesAdapter);
        }
    }

    /**
     * Revokes mEntity's access to this one document, then reloads the list.
     */
    private class revokeAccess extends AsyncTask<String, String, Boolean> {
        private ProgressDialog mSpinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mSpinner = new ProgressDialog(ListPermittedEntitiesActivity.this.mContext);
            Resources res = ListPermittedEntitiesActivity.this.mContext.getResources();
            String applyingPermissionActions = res.getString(R.string.applying_permission_actions);
            mSpinner.setTitle(applyingPermissionActions);
            String revokingActions = res.getString(R.string.revoking_actions);
            mSpinner.setMessage(revokingActions);

            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            Boolean resultJson = false;
            SdsRevokePermissionsJson revokeJson = null;
            ValnoRoApiManager valnoroApiManager = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedEntitiesActivity.this, mAccount);

            try {
                revokeJson = new SdsRevokePermissionsJson();

                // The request names one document and one recipient; revokeAllEntities is false, so
                // only the listed recipient loses access.
                Set<String> documentGuids = new HashSet<String>();
                documentGuids.add(mGuid);
                revokeJson.setDocumentGuids(documentGuids);

                List<PermittedEntityFromUserJson> entities = new ArrayList<PermittedEntityFromUserJson>();
                PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
                entity.setAddress(mEntity.getPermittedEntity().getAddress());
                entity.setEntityType(mEntity.getPermittedEntity().getEntityType());

                entities.add(entity);
                revokeJson.setPermittedEntities(entities);
                revokeJson.setRevokeAllEntities(false);

                // The result is true only when the server reports full success; an SDK exception
                // leaves it false.
                resultJson = valnoroApiManager.getWebOnlyApiClient().revokePermissions(revokeJson).isFullSuccess();
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            return resultJson;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            mSpinner.dismiss();
            // On failure only the spinner is closed, and the list stays as it was.
            if (isSuccess == Boolean.FALSE) {
                return;
            }

            refreshContent();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to this request code reloads the list; a cancelled editor leaves
        // the list unchanged.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                refreshContent();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
