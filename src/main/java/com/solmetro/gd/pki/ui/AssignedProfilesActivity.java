/*
 * Shows the assigned profiles as a list of header and item rows, and lets the user open a
 * profile's credentials or act on the device keystore. Native code is initialised once in
 * onCreate, and loadProfiles is called on every resume and after each keystore action. The list on
 * screen changes only when updateUI copies a supplied list into rows on the UI thread. The adapter
 * draws from that same rows list, and the options menu reads it to decide whether a device
 * keystore row is present. Item rows built by addProfile start
 * CredentialsInAssignedProfileActivity, passing the profile ID, the credential type and a title as
 * extras.
 */
package com.solmetro.gd.pki.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * Activity for discovering and showing assigned profiles including device keystore.
 */
public class AssignedProfilesActivity extends GDPKIFragmentActivity
{
	/**
	 * The adapter holds this list by reference, so it is changed in place and never replaced. It
	 * starts empty, which leaves both keystore menu items disabled until a list arrives.
	 */
	private final ArrayList<IRowItem> rows = new ArrayList<>();
	private AssignedProfilesActivityRecyclerViewAdapter recyclerViewAdapter;
	private RecyclerView recyclerView;

	/*******************
	 * Native Methods
	 *******************/
	private static native void ndkInit();
	private native void loadProfiles();
	private native void discoverDeviceKeys(int type);
	/**
	 * Takes the int value of a CredentialType; this class passes only the device keystore value to
	 * the reset pair.
	 */
	private static native void resetProfile(int type);
	private static native boolean canResetProfile(int type);
	/*******************
	 * END - Native Methods
	 *******************/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bbd_pki_assigned_profiles_activity);
		this.getActionBar().setTitle(GDLocalizer.getLocalizedString("CM Profile View - Title"));
		recyclerView = findViewById(R.id.assignedProfilesRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerViewAdapter = new AssignedProfilesActivityRecyclerViewAdapter(rows);
		recyclerView.setAdapter(recyclerViewAdapter);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
		Drawable drawable = getDrawable(R.drawable.bbd_pki_recycler_view_divider);
		// A missing divider drawable stops creation with an exception rather than showing a list
		// without dividers.
		if (drawable == null) {
			throw new IllegalArgumentException("Drawable cannot be null.");
		}
		dividerItemDecoration.setDrawable(drawable);
		recyclerView.addItemDecoration(dividerItemDecoration);
		// Native init comes after the list and adapter are set up. Loading itself starts in
		// onResume, which the Android lifecycle runs after onCreate.
		ndkInit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bbd_pki_assigned_profiles_menu, menu);

		// Both items need a device keystore row in the current list. For example, with such a row
		// and canResetProfile false, Discover follows profilesRequireAttention while Reset stays
		// disabled.
		int keystoreType = CredentialType.DeviceKeystore.getValue();

		MenuItem discoverDeviceKeyItem = menu.findItem(R.id.discoverDeviceKeys);
		final boolean hasDeviceKeystore = hasType(CredentialType.DeviceKeystore);
		// Because of the short-circuit, canResetProfile is only asked when a keystore row exists.
		final boolean canResetDeviceKeystore = hasDeviceKeystore && canResetProfile(keystoreType);
		final boolean discoverEnabled = hasDeviceKeystore && CredentialManagerUI.profilesRequireAttention();
		discoverDeviceKeyItem.setTitle(GDLocalizer.getLocalizedString("CM Profile View - Menu Item - Discover Device Keystore"));
		discoverDeviceKeyItem.setEnabled(discoverEnabled);

		MenuItem resetDeviceKeystoreItem = menu.findItem(R.id.resetDeviceKeystore);
		resetDeviceKeystoreItem.setTitle(GDLocalizer.getLocalizedString("CM Profile View - Menu Item - Reset Device Keystore"));
		resetDeviceKeystoreItem.setEnabled(canResetDeviceKeystore);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.discoverDeviceKeys) {
			GDLog.DBGPRINTF(16, "AP start discovering device keys \n");
			// Discovery is followed by a reload of the profile list.
			discoverDeviceKeys(CredentialType.DeviceKeystore.getValue());
			refreshData();
		} else if (itemId == R.id.resetDeviceKeystore) {
			GDLog.DBGPRINTF(16, "AP presenting reset device keystore dialog \n");
			// The reset happens only after the user confirms. Cancel has no listener, so it just
			// closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(GDLocalizer.getLocalizedString("CM Profile View - Device Keystore - Reset Confirmation Title"))
					.setMessage(GDLocalizer.getLocalizedString("CM Profile View - Device Keystore - Reset Confirmation Message"))
					.setNegativeButton(GDLocalizer.getLocalizedString("CM Profile View - Cancel"), null)
					.setPositiveButton(GDLocalizer.getLocalizedString("CM Profile View - OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resetProfile(CredentialType.DeviceKeystore.getValue());
							refreshData();
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

		// Returns true for every item, including ids it does not recognise, so no selection is
		// passed to the superclass.
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads on every resume, so returning from a credential screen shows the current
		// profiles.
		refreshData();
	}

	@Override
	public void refreshData()
	{
		// Only starts the native load; the rows field is not touched here, only in updateUI.
		loadProfiles();
	}

	/*******************
	 * Native Callbacks
	 *******************/

	@SuppressWarnings("unused")
	private void addProfile(ArrayList<IRowItem> rows, String categoryName,
			String categoryDescription, String id, boolean isValid, int type)
	{
		// Zero means no image, so only invalid profiles get the warning icon.
		int imageResource = 0;
		if (!isValid)
		{
			GDLog.DBGPRINTF(16, "AP profile " + categoryName + " id: " + id + " is not valid\n");
			imageResource = R.drawable.warning_image;
		}

		// The int type is mapped back to a CredentialType for the row; hasType and the view holder
		// compare against that value.
		AssignedProfilesActivityRecyclerViewAdapter.RowItem rowItem = new AssignedProfilesActivityRecyclerViewAdapter.RowItem(categoryName, categoryDescription, imageResource, CredentialType.from(type));
		// The listener captures categoryName, id and type, so each row opens its own profile.
		rowItem.setItemClickListener(new ItemClickListener<IRowItem>()
		{
			@Override
			public void onItemClicked(IRowItem item, int position) {
				GDLog.DBGPRINTF(16, "AP presenting certificates for " + categoryName + " id: " + id + " type: " + type + "\n");
				Context context = AssignedProfilesActivity.this;
				Intent intent = new Intent(context, CredentialsInAssignedProfileActivity.class);
				String title;
				// User certificate rows get a fixed localized title; every other type reuses the
				// category name, so a keystore row in category X is titled X.
				if (CredentialType.from(type) == CredentialType.UserCertificate) {
					title = GDLocalizer.getLocalizedString("CM Profile View - Category - User Certificates");
				} else {
					title = categoryName;
				}
				intent.putExtra("ActivityTitleKey", title);
				intent.putExtra("ProfileIDKey", id);
				intent.putExtra("CredentialTypeKey", type);
				startActivity(intent);
			}
		});
		// Adds to the list passed in, not to the rows field, so nothing shows until that list goes
		// through updateUI.
		rows.add(rowItem);
	}

	@SuppressWarnings("unused")
	private void addProfileHeader(ArrayList<IRowItem> rows, String title) {
		// Headers carry only a title, and the view holder binds them without a click listener.
		rows.add(new AssignedProfilesActivityRecyclerViewAdapter.RowHeader(title));
	}

	private boolean hasType(CredentialType type) {
		// Scans the displayed rows and skips headers. It returns true at the first item of the
		// given type, and false for an empty list.
		for (IRowItem rowIterator : rows) {
			if (rowIterator instanceof AssignedProfilesActivityRecyclerViewAdapter.RowItem) {
				AssignedProfilesActivityRecyclerViewAdapter.RowItem rowItem = (AssignedProfilesActivityRecyclerViewAdapter.RowItem) rowIterator;
				if (rowItem.type == type) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unused")
	private void updateUI(final ArrayList<IRowItem> rows)
	{
		// The menu invalidation and the list swap run on the UI thread, where the adapter and the
		// menu read rows.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				GDLog.DBGPRINTF(14, "AP updating UI\n");
				// Invalidating makes onCreateOptionsMenu run again, which rechecks hasType against
				// the rows.
				invalidateOptionsMenu();
				// Clears and refills instead of reassigning, so the adapter keeps the same list.
				// The parameter shadows the field, hence the qualified name.
				AssignedProfilesActivity.this.rows.clear();
				AssignedProfilesActivity.this.rows.addAll(rows);
				recyclerViewAdapter.notifyDataSetChanged();
			}
		});
	}

	/*******************
	 * END - Native Callbacks
	 *******************/
}
