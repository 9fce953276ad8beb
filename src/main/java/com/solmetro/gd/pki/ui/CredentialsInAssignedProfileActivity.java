/*
 * Lists the credentials of one profile, named by the profile id in the launching intent, as
 * header-and-detail rows in a RecyclerView. onCreate builds the list and its adapter over one
 * shared rows list, and it sets up the native side only when a profile id is present. onResume
 * then asks the native loadCredentials to fill the data. clearData and addSection hand their list
 * changes to the UI thread, so they can be called from any thread. Tapping a row's more link opens
 * CredentialDetailsActivity, and a deletion reported back closes this screen.
 */
package com.solmetro.gd.pki.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.pki.ui.CredentialsInAssignedProfileActivityRecyclerViewAdapter.RowHeader;
import com.solmetro.gd.pki.ui.CredentialsInAssignedProfileActivityRecyclerViewAdapter.RowItem;
import com.solmetro.gd.pki.ui.interfaces.IRowItem;
import com.solmetro.gd.resources.R;

import java.util.ArrayList;

/**
 * Activity that shows list of credentials in assigned profile in master view.
 */
public class CredentialsInAssignedProfileActivity extends GDPKIFragmentActivity {

    /**
     * Request code for the details screen. onActivityResult acts only on results that carry this
     * code.
     */
    private static final int CREDENTIAL_DETAILS_RESULT = 0;

    private RecyclerView recyclerView;
    private CredentialsInAssignedProfileActivityRecyclerViewAdapter recyclerViewAdapter;
    private ArrayList<IRowItem> rows;

    private String profileID;

    /**
     * This is separate from the base class's own ndkInit, which super.onCreate already runs. This
     * one runs only after a non-null profile id is read.
     */
    private static native void ndkInit();

    @Override
    public void refreshData() {
        // Without a profile id there is nothing to load, so the call only logs.
        if(null == profileID) {
            GDLog.DBGPRINTF(12, "CIAPA-refresh profileID is null\n");
        } else {
            // The current orientation is passed to the native loader along with the id.
            final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            loadCredentials(profileID, isLandscape);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bbd_pki_uploaded_certificates_activity);

        // A missing title falls back to an empty string, so the action bar never gets a null
        // title.
        String title = getIntent().getStringExtra(ActivityTitleKey);
        if(title == null) {
            title = "";
        }

        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);

        recyclerView = findViewById(R.id.uploadedCertificatesRecyclerView);
        // 1 = vertical orientation
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter keeps this same list, not a copy. clearData and addSection change it on the
        // UI thread and notify the adapter there.
        rows = new ArrayList<>();
        recyclerViewAdapter = new CredentialsInAssignedProfileActivityRecyclerViewAdapter(rows);
        recyclerView.setAdapter(recyclerViewAdapter);

        final DividerItemDecoration dividerItemDecoration =  new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider drawable is set on the decoration. If it cannot be loaded, onCreate
        // fails instead of drawing no dividers.
        android.graphics.drawable.Drawable divider = getDrawable(R.drawable.bbd_pki_recycler_view_divider);
        if(divider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The id is read after the view setup, so a missing id still leaves an empty, working
        // list. onResume and refreshData then just log.
        profileID = getIntent().getStringExtra(ProfileIDKey);

        if(null == profileID) {
            GDLog.DBGPRINTF(12, "CIAPA profileID is null\n");
        } else {
            ndkInit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null == profileID) {
            GDLog.DBGPRINTF(12, "CIAPA-resume profileID is null\n");
        } else {
            refreshData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A deletion result finishes this screen. Any other result falls through, and the onResume
        // that follows reloads the list.
        if(requestCode == CREDENTIAL_DETAILS_RESULT) {
            if(resultCode == RESULT_CREDENTIAL_DELETED) {
                GDLog.DBGPRINTF(16, "CIAPA-result deleted\n");
                finish();
            }
        }
    }

    @SuppressWarnings("unused")
    private void clearData() {
        // Empties the shared list. Changes go through runOnUiThread in call order, so a clear made
        // before new sections also lands before them.
        runOnUiThread(() -> {
            rows.clear();
            recyclerViewAdapter.notifyDataSetChanged();
        });
    }

    @SuppressWarnings("unused")
    private void addSection(final String sectionTitle,
                            final String issuer,
                            final String issuerKey,
                            final String serialNumber,
                            final String end,
                            final boolean isValid) {
        // The id is copied into a final local, so the click uses the id held when the row was
        // added.
        final String profileId = profileID;
        final RowItem rowItem = new RowItem(issuer, serialNumber, end, isValid);

        // issuerKey and sectionTitle live only in this closure, not on RowItem. The serial comes
        // from the clicked item.
        rowItem.setItemClickListener((item, position) -> {
            final Intent intent = new Intent(CredentialsInAssignedProfileActivity.this, CredentialDetailsActivity.class);
            intent.putExtra(CredentialIssuerKey, issuerKey);
            intent.putExtra(CredentialSerialKey, item.serialNumber);
            intent.putExtra(ProfileIDKey, profileId);
            intent.putExtra(ActivityTitleKey, sectionTitle);

            startActivityForResult(intent, CREDENTIAL_DETAILS_RESULT);
        });

        // Each call appends exactly two rows, a header and then its item. Three sections give six
        // rows, with headers at 0, 2 and 4.
        runOnUiThread(() -> {
            rows.add(new RowHeader(sectionTitle));
            rows.add(rowItem);
            recyclerViewAdapter.notifyDataSetChanged();
        });
    }

    private void updateUI() {
        // rows is changed on the UI thread, and the adapter is notified on the UI thread too.
        runOnUiThread(() -> recyclerViewAdapter.notifyDataSetChanged());
    }

    /**
     * Native loader called from refreshData with the profile id and the orientation flag.
     */
    private native void loadCredentials(final String profileID, final boolean isLandscape);
}
