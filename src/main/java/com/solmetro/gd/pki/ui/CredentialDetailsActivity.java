/*
 * Shows the fields of one credential, identified by an issuer and a serial from the intent extras,
 * and lets the user reset or delete it. Native code is initialised, and loadCertificateInfo
 * called, only when both values are present. Rows are added one at a time through addRow and
 * cleared through clearData, and each applies its change on the UI thread. updateMenu switches the
 * menu and dialog wording between reset and delete. The result stays RESULT_OK unless the
 * credential is removed or fails to load; either case sets RESULT_CANCELED and finishes.
 */
package com.solmetro.gd.pki.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.pki.ui.interfaces.IRowItem;
import com.solmetro.gd.pki.ui.interfaces.ItemClickListener;
import com.solmetro.gd.resources.R;
import com.solmetro.gd.utils.GDLocalizer;

import java.util.ArrayList;

/**
 * Activity presenting details of a selected credential.
 */
public class CredentialDetailsActivity extends GDPKIFragmentActivity {
	/**
	 * Only the row with this key name gets a status icon, and the key is matched before
	 * localization.
	 */
	private static final String END_KEY = "End";

	private final ArrayList<IRowItem> credentialDetails = new ArrayList<>();
	/**
	 * Both stay null when an extra is missing, and every native call is then skipped.
	 */
	private String issuer;
	private String serial;
	/**
	 * Reset wording is used until updateMenu says otherwise.
	 */
	private boolean credentialIsResettable = true;
	private CredentialDetailsActivityRecyclerViewAdapter adapter;

	/*******************
	 * Native Methods
	 *******************/
	private static native void ndkInit();
	private native void removeCredential(String issuer, String serial);
	private native boolean loadCertificateInfo(String issuer, String serial);
	/*******************
	 * End - Native Methods
	 *******************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbd_pki_credential_details_activity);

		// A missing title extra gives an empty action bar title instead of null.
		String title = getIntent().getStringExtra("ActivityTitleKey");
		if (title == null) {
			title = "";
		}
		getActionBar().setTitle(title);

		RecyclerView recyclerView = findViewById(R.id.credentialDetailRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		adapter = new CredentialDetailsActivityRecyclerViewAdapter(credentialDetails);
		recyclerView.setAdapter(adapter);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		Drawable drawable = getDrawable(R.drawable.bbd_pki_recycler_view_divider);
		if (drawable == null) {
			throw new IllegalArgumentException("Drawable cannot be null.");
		}
		dividerItemDecoration.setDrawable(drawable);
		recyclerView.addItemDecoration(dividerItemDecoration);

		issuer = getIntent().getStringExtra("CredentialIssuerKey");
		serial = getIntent().getStringExtra("CredentialSerialKey");
		// Set first so that a normal back press reports OK; removal and failed loads overwrite it
		// with RESULT_CANCELED.
		setResult(Activity.RESULT_OK);
		// Without both values the screen stays empty, because ndkInit, loading and removal are all
		// skipped.
		if (issuer == null || serial == null) {
			GDLog.DBGPRINTF(12, "CDA issuer or serial is null " + (issuer == null) + " " + (serial == null) + "\n");
		} else {
			ndkInit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bbd_pki_credential_details_menu, menu);
		MenuItem item = menu.findItem(R.id.resetDeviceCredential);

		// The same menu item stands for reset or delete; only its label and the confirmation
		// dialog change.
		if (credentialIsResettable) {
			item.setTitle(GDLocalizer.getLocalizedString("CM Credential Detail View - Menu Item - Reset"));
		} else {
			item.setTitle(GDLocalizer.getLocalizedString("CM Credential Detail View - Menu Item - Delete"));
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.resetDeviceCredential) {
			GDLog.DBGPRINTF(16, "reset device credential\n");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (credentialIsResettable) {
				builder.setTitle(GDLocalizer.getLocalizedString("CM Credential Detail View - Reset Confirmation Title"));
				builder.setMessage(GDLocalizer.getLocalizedString("CM Credential Detail View - Reset Confirmation Message"));
			} else {
				builder.setTitle(GDLocalizer.getLocalizedString("CM Credential Detail View - Delete Confirmation Title"));
				builder.setMessage(GDLocalizer.getLocalizedString("CM Credential Detail View - Delete Confirmation Message"));
			}
			builder.setPositiveButton(GDLocalizer.getLocalizedString("CM Credential Detail View - OK"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Checked again because the menu exists even when the activity opened without
					// both values.
					if (issuer == null || serial == null) {
						GDLog.DBGPRINTF(12, "CDA-dialog issuer or serial is null " + (issuer == null) + " " + (serial == null) + "\n");
						return;
					}
					removeCredential(issuer, serial);
					// Reports the removal to the caller through RESULT_CANCELED, then closes.
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
			builder.setNegativeButton(GDLocalizer.getLocalizedString("CM Credential Detail View - Cancel"), null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		// Returns true for every item, so no selection is passed to the superclass.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (issuer == null || serial == null) {
			GDLog.DBGPRINTF(12, "CDA-resume issuer or serial is null " + (issuer == null) + " " + (serial == null) + "\n");
		} else {
			// Reloads on each resume. refreshData checks the values again because it is public and
			// can be called directly.
			refreshData();
		}
	}

	@Override
	public void refreshData() {
		if (issuer == null || serial == null) {
			GDLog.DBGPRINTF(12, "CDA-refresh issuer or serial is null " + (issuer == null) + " " + (serial == null) + "\n");
		} else {
			// On a false return the screen closes and reports RESULT_CANCELED.
			if (!loadCertificateInfo(issuer, serial)) {
				GDLog.DBGPRINTF(13, "CDA-refresh failed to load\n");
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

	private void addRow(String keyName, String value, boolean endStatus) {
		int imageResource = 0;
		// keyName must not be null. Key End with endStatus true gives status_ok, and with false
		// gives status_bad; any other key gives 0, which the adapter shows as no icon.
		if (keyName.equals(END_KEY)) {
			imageResource = endStatus ? R.drawable.status_ok : R.drawable.status_bad;
		}
		// The title is the localized key, while the value is shown as given.
		RowItem item = new RowItem(GDLocalizer.getLocalizedString(keyName), value, imageResource);
		// Tapping a row opens a dialog with the full title and value.
		item.setItemClickListener(new ItemClickListener<RowItem>() {
			@Override
			public void onItemClicked(RowItem item, int position) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CredentialDetailsActivity.this);
				builder.setTitle(item.title);
				builder.setMessage(item.description);
				builder.setPositiveButton(GDLocalizer.getLocalizedString("CM Credential Detail View - OK"), null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		// The row is built on the calling thread but added to the list only on the UI thread,
		// where the adapter reads it.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				credentialDetails.add(item);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Native callback. Like addRow, it changes the list on the UI thread, where the adapter reads it.
	 */
	private void clearData() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				credentialDetails.clear();
				adapter.notifyDataSetChanged();
			}
		});
	}

	@SuppressWarnings("unused")
	private void updateMenu(boolean isResettable) {
		// After the invalidate, onCreateOptionsMenu reads this to pick the reset or delete label.
		this.credentialIsResettable = isResettable;
		invalidateOptionsMenu();
	}

	@SuppressWarnings("unused")
	private void updateUI() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only notifies; rows reach the list through addRow.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Row data for one detail line. An image of 0 means no status icon, and the listener is set
	 * only after construction.
	 */
	public static class RowItem implements IRowItem {
		public final String title;
		public final String description;
		public final int image;
		public ItemClickListener<RowItem> listener;

		public RowItem(String t, String d, int i) {
			title = t;
			description = d;
			image = i;
		}

		public void setItemClickListener(ItemClickListener<RowItem> listener)
		{
			this.listener = listener;
		}
	}

}
