/*
 * Lists the items shared with the user, one row per notification, and updates rows in place while
 * uploads or downloads are in progress. The adapter keeps its own copy of the notification list.
 * getView resolves each notification to a file, folder or workspace through
 * HomePageSharedWithMeSectionAdapter.getFodFromItem, then hands icon, detail and cache-status
 * drawing to static helpers on FolderAndDocumentListAdapter and HomePageSectionBaseAdapter. Each
 * row it builds is kept in mRows under its notification UUID, so setRowViewUploadText and
 * setRowViewDownloadText can find it later; repopulateData empties that map. In select mode, a tap
 * flips the row's ViewFlipper and toggles the notification in the activity, and the end of the
 * flip triggers a delayed redraw.
 */
package com.valnoro.android.adapter;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.SharedWithMeListActivity;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.upload.UploadTask;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedWithMeListAdapter extends BaseAdapter {
    /**
     * The adapter's own list: the constructor and repopulateData copy the caller's references into
     * it, so later edits to the caller's list show only after repopulateData.
     */
    private List<SharedWithMeResponseJson> mSharedWithMe;
    private SharedWithMeListActivity mActivity;
    /**
     * Set by the constructor from this adapter's activity.
     */
    private LayoutInflater inflater=null;
	/**
	 * A new Handler is made at the end of each flip animation, and the start of the next flip
	 * clears its pending messages, so only the latest flip's delayed refresh runs.
	 */
	private Handler handlerSelectionChanged = null;

	/**
	 * Maps a notification UUID to the row view last built for it. getView adds entries and
	 * repopulateData clears them. The progress methods ignore any UUID missing here, and a later
	 * getView for the same notification replaces its entry.
	 */
	protected Map<String, View> mRows = new HashMap<String, View>();
	/**
	 * Together with mLastDownloadProgressPercentage, this holds the last download update that was
	 * shown, so setRowViewDownloadText can skip a repeat of it when the row itself shows no
	 * percentage.
	 */
	protected String mLastDownloadProgressNotificationUuid = null;
	protected int mLastDownloadProgressPercentage = 0;

	/**
	 * getView attaches this listener to a row flipper's in-animation each time the user taps to
	 * toggle selection.
	 */
	private Animation.AnimationListener iconAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// Removing every callback drops a refresh that an earlier flip has queued but not yet
			// run.
			if (handlerSelectionChanged != null)
				handlerSelectionChanged.removeCallbacksAndMessages(null);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			handlerSelectionChanged = new Handler();
			// The redraw runs 50 ms after the flip ends. If the activity then reports no
			// selections, it clears the selection and refreshes the whole list.
			handlerSelectionChanged.postDelayed(new Runnable() {
				@Override
				public void run() {
					SharedWithMeListAdapter.this.notifyDataSetChanged();
					if (!mActivity.hasSelections())
						mActivity.clearSelectionAndRefreshList();
				}
			}, 50);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

    public SharedWithMeListAdapter(SharedWithMeListActivity a, List<SharedWithMeResponseJson> listToShow) {
        mActivity = a;
        mSharedWithMe = new ArrayList<SharedWithMeResponseJson>();
        mSharedWithMe.addAll(listToShow);
        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * mRows is cleared first because its views belong to the old data; fresh rows are registered
     * as getView draws the new list.
     */
    public void repopulateData(List<SharedWithMeResponseJson> listToShow) {
		mRows.clear();
		mSharedWithMe.clear();
		mSharedWithMe.addAll(listToShow);
        notifyDataSetChanged();
    }

    public int getCount() {
        return mSharedWithMe.size();
    }

    public Object getItem(int position) {
        return mSharedWithMe.get(position);
    }

    /**
     * The id is the position alone, so ids do not stay with an item across repopulateData.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new row on every call and does not reuse convertView; the row's listeners capture
     * this position's data and holder.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;

		SharedWithMeResponseJson rowData = (SharedWithMeResponseJson) getItem(position);
		EmbeddedNotificationJson notification = rowData.getEmbeddedNotificationJson();

		// A notification-less item is drawn as a blank View with no listeners and is never added
		// to mRows.
		if (notification == null)
			return new View(mActivity);

		// When IManageUtil.isImanage accepts the workspace UUID, the shared notification object is
		// changed in place to "WORKSPACE" before getFodFromItem resolves it below.
		if (IManageUtil.isImanage(notification.getWorkspaceUuid()))
			notification.setNotificationObject("WORKSPACE");

        final Holder holder = new Holder();
		vi = inflater.inflate(R.layout.shared_with_me_row_layout, null);
		vi.setTag(holder);

		holder.icon = (ImageView)vi.findViewById(R.id.icon);
		holder.iconPH = (LinearLayout) vi.findViewById(R.id.icon_ph);
		holder.icon_selection_on = (ImageView) vi.findViewById(R.id.icon_selection_on);
		holder.name = (TextView)vi.findViewById(R.id.name);
        holder.details = (TextView)vi.findViewById(R.id.description);
        holder.detailsEllipsized = (TextView)vi.findViewById(R.id.descriptionEllipsized);
		holder.statusIconsLayout = (LinearLayout) vi.findViewById(R.id.statusIconsLayout);
		holder.viewFlipper = (ViewFlipper) vi.findViewById(R.id.viewFlipper);
		holder.btnShowMenu = (ImageView) vi.findViewById(R.id.btnShowMenu);
		holder.saveForOfflineProgress = (ProgressBar) vi.findViewById(R.id.saveForOfflineProgress);
		holder.forceUpload = (ImageView) vi.findViewById(R.id.force_upload);
		holder.btnCancelProgress = (ImageView) vi.findViewById(R.id.cancel_progress);
		holder.imgFavorites = (ImageView) vi.findViewById(R.id.imgFavorites);
		holder.imgCollaboration = (ImageView) vi.findViewById(R.id.imgCollaboration);
		holder.imgPreviousVersions = (ImageView) vi.findViewById(R.id.imgPreviousVersions);
		holder.numOfVersions = (TextView) vi.findViewById(R.id.numOfVersions);
		holder.imgLock = (ImageView) vi.findViewById(R.id.imgLock);
		holder.indicationReadAck = (ImageView) vi.findViewById(R.id.imgIndicationReadAck);
		holder.imgDwnloadStatus = (ImageView) vi.findViewById(R.id.imgDownloadStatus);
		holder.saving_for_offline =(TextView) vi.findViewById(R.id.saving_for_offline);
        FolderOrDocument rowObj;
        boolean isWorkspace;

        ValnoRoAPIClient valnoRoAPIClient = mActivity.getValnoRoAPIClient();
        Account aUsernameAccount = valnoRoAPIClient.getAccount();
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

        // rowObj can be a WDFile, WDFolder or WDWorkspace, or null; the null case skips all
        // drawing at the check further down.
        rowObj = HomePageSharedWithMeSectionAdapter.getFodFromItem(mActivity, aUsernameAccount, valnoRoApiManager, rowData);

        isWorkspace = rowObj instanceof WDWorkspace;
        // Only non-workspace rows show the selection face. The flipper is set straight to child 1
        // (selected) or 0 without animation, so redraws do not replay the flip.
        if (mActivity.getSelectMode() && !isWorkspace) {
            holder.icon_selection_on.setVisibility(View.VISIBLE);
			setChildWithoutAnimatiom(holder.viewFlipper, mActivity.isNotificationSelected(rowData)? 1 : 0);
        } else {
            holder.icon_selection_on.setVisibility(View.GONE);
        }

		// The item's raw JSON map is read only to find a transientErrorCode.
		Map itemMap = null;
		if (rowObj instanceof WDFile) {
			itemMap = ((WDFile)rowObj).getDocumentJson().getMap();
		} else if (rowObj instanceof WDFolder) {
			itemMap = ((WDFolder)rowObj).getFolderJson().getMap();
		} else if (isWorkspace) {
			itemMap = ((WDWorkspace)rowObj).getWorkspaceJson().getMap();
		}
		Integer errorCode = itemMap == null ? null : (Integer) itemMap.get("transientErrorCode");
		// Only these two codes count as transient. Such rows lose their menu button and show their
		// name in gray.
		boolean hasTransientError = errorCode != null && (errorCode == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH || errorCode == ErrorCodes.NO_PERMISSION_FOR_RECIPIENT);

        // INVISIBLE rather than GONE keeps the button's space, so the row layout stays the same
        // with or without the menu.
        if (hasTransientError || FolderAndDocumentListAdapter.isExpiredDoc(rowObj)) {
            holder.btnShowMenu.setVisibility(View.INVISIBLE);
        } else if (rowData != null) {
            holder.btnShowMenu.setVisibility(View.VISIBLE);
            holder.btnShowMenu.getDrawable().setAlpha(255);
            holder.btnShowMenu.setTag(rowData);

            final FolderOrDocument fod = rowObj;

            holder.btnShowMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode the menu button works like a tap on the flipper and toggles
                    // selection. Otherwise the row dialog opens only while a data network is
                    // available.
                    if (mActivity.getSelectMode()) {
                        holder.viewFlipper.callOnClick();
                    } else {
                        if (mActivity != null && NetworkHelper.isDataNetworkAvailable(mActivity) && fod != null && v != null) {
                            mActivity.prepareRowDialog(v.getId(), fod);
                        }
                    }
                }
            });
        }

        FolderOrDocument folderOrDoc = rowObj;

        if (folderOrDoc != null) {
            try {
                // An icon failure is logged and the row still gets its name and details.
                FolderAndDocumentListAdapter.setRowViewIcon(mActivity, valnoRoApiManager, valnoRoAPIClient, null, holder.iconPH, holder.name, null, null, holder.icon, folderOrDoc, hasTransientError);
            } catch (Exception x) {
                WDLog.getLog().printStackTrace(x);
            }

			holder.name.setText(folderOrDoc.getName());
			holder.name.setTextColor(hasTransientError? Color.GRAY : Color.BLACK);
			holder.saveForOfflineProgress.setVisibility(View.GONE);
			holder.btnCancelProgress.setVisibility(View.GONE);
			holder.forceUpload.setVisibility(View.GONE);

			// The sender address comes from the item's own embedded notification and appears on
			// the detail line.
			EmbeddedNotificationJson embedded = folderOrDoc.getEmbeddedNotification();

			String sender = null;
			if (embedded != null) {
				sender = embedded.getSenderAddress();
			}

			// Items whose isFolder is true get the folder/workspace details; all other items get
			// file details.
			if (folderOrDoc.isFolder()) {
				FolderAndDocumentListAdapter.setFolderAndWorkspaceDetail(valnoRoApiManager, valnoRoAPIClient, mActivity, holder.details, holder.detailsEllipsized, holder.statusIconsLayout, folderOrDoc,
                        true, null, null, hasTransientError,
                        sender);
            } else {
				FolderAndDocumentListAdapter.setFileDetail(valnoRoAPIClient, mActivity, folderOrDoc, holder.details, holder.detailsEllipsized, holder.statusIconsLayout,
						false, false, null, null, null, sender);
            }
            FolderAndDocumentListAdapter.setFavoritesLockCollaborationIcons(holder.imgFavorites, holder.imgLock, holder.imgCollaboration, holder.imgPreviousVersions, holder.numOfVersions, holder.indicationReadAck,
					folderOrDoc);

			// A file is looked up again in the cache-only client, and a cached copy is used for
			// the cache status. A failed or empty lookup falls back to folderOrDoc.
			WDFile fileObj = null;
			try {
				String guidToSearchFor = folderOrDoc.getGuid();
				if (guidToSearchFor != null && folderOrDoc instanceof WDFile) {
					DocumentJson docJson = valnoRoApiManager.getCacheOnlyApiClient().getDocumentInfo(guidToSearchFor);
					if (docJson != null)
						fileObj = new WDFile(docJson);
				}
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}

			if (fileObj != null)
				HomePageSectionBaseAdapter.setCacheStatus(mActivity, valnoRoApiManager, valnoRoAPIClient, fileObj, holder.saveForOfflineProgress, holder.btnCancelProgress, holder.imgDwnloadStatus, holder.saving_for_offline, holder.details, holder.detailsEllipsized, holder.statusIconsLayout);
			else
				HomePageSectionBaseAdapter.setCacheStatus(mActivity, valnoRoApiManager, valnoRoAPIClient, folderOrDoc, holder.saveForOfflineProgress, holder.btnCancelProgress, holder.imgDwnloadStatus, holder.saving_for_offline, holder.details, holder.detailsEllipsized, holder.statusIconsLayout);

			// Registers the row under its notification UUID so that progress callbacks can reach
			// it.
			mRows.put(embedded.getNotificationUuid(), vi);
        }

		// The listener goes on after flipTransition, onto the in-animation the flipper holds at
		// that point, so the delayed refresh follows this 350 ms flip.
		holder.viewFlipper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationFactory.flipTransition(holder.viewFlipper,
						AnimationFactory.FlipDirection.LEFT_RIGHT, 350);
				holder.viewFlipper.getInAnimation().setAnimationListener(iconAnimationListener);
				mActivity.addRemoveSelectedNotification(rowData);
			}
		});

        final FolderOrDocument fod = folderOrDoc;
        // A tap on the row body toggles selection in select mode. Otherwise it opens the item, but
        // only while a data network is available and an item was resolved.
        vi.findViewById(R.id.shem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (mActivity.getSelectMode()) {
					holder.viewFlipper.callOnClick();
				} else {
					if (mActivity != null && NetworkHelper.isDataNetworkAvailable(mActivity) && fod != null) {
						mActivity.performItemClick(fod);
					}
				}
            }
        });

        return vi;
    }

	/**
	 * The current animations are saved, removed while the child is switched, then put back. The
	 * change is instant, and later taps still animate.
	 */
	void setChildWithoutAnimatiom(ViewFlipper viewFlipper, int childId) {

		Animation in = viewFlipper.getInAnimation();
		Animation out = viewFlipper.getOutAnimation();

		viewFlipper.setInAnimation(null);
		viewFlipper.setOutAnimation(null);
		viewFlipper.setDisplayedChild(childId);

		viewFlipper.setInAnimation(in);
		viewFlipper.setOutAnimation(out);
	}

	/**
	 * Acts only on views tagged with a Holder, which are the rows built by getView; any other view
	 * is left unchanged.
	 */
	private void setProgressText(View rowView, String uploadText, String notificationUuid) {
		Object tag = rowView.getTag();
		if (tag instanceof Holder) {
			Holder holder = (Holder) tag;
			FolderAndDocumentListAdapter.setDownloadProgressText(ValnoRoComponentManager.getValnoRoApiManager(), mActivity.getValnoRoAPIClient(), mActivity, holder.details, holder.detailsEllipsized, holder.statusIconsLayout, notificationUuid, uploadText, false, "", null);
		}
	}

	/**
	 * Returns the updated row, or null when no row is registered for uuid. Callers pass a positive
	 * total. Example: progress 512 of 2048 gives 51200/2048 = 25%; 3000 of 2000 gives 150, which
	 * the bar caps at 100. The cancel button hides once progress reaches total.
	 */
	public View setRowViewUploadText(String uuid, long progress, long total) {
		if (mRows.containsKey(uuid)) {
			View rowView = mRows.get(uuid);

			ProgressBar mUploadProgress = (ProgressBar) rowView.findViewById(R.id.saveForOfflineProgress);
			TextView location = (TextView) rowView.findViewById(R.id.location);

			int progressPercentage = (int) ((progress * 100) / total);
			String uploadText = UploadTask.getUploadProgressText(mActivity, progress, total);

			location.setVisibility(View.GONE);
			mUploadProgress.setProgress(Math.min(progressPercentage, 100));
			setProgressText(rowView, uploadText, uuid);

			if (progress >= total)
				rowView.findViewById(R.id.cancel_progress).setVisibility(View.GONE);

			return rowView;
		}

		return null;
	}

	/**
	 * The update is applied only when the row's description text contains "|"; rows whose
	 * description lacks it are left as they are.
	 */
	public void setRowViewDownloadText(String uuid, int progress) {
		if (!mRows.containsKey(uuid))
			return;

		View rowView = mRows.get(uuid);
		if (rowView == null)
			return;

		TextView tv = ((TextView) rowView.findViewById(R.id.description));
		if (!tv.getText().toString().contains("|"))
			return;

		((ImageView) rowView.findViewById(R.id.imgDownloadStatus)).setVisibility(View.VISIBLE);

		ProgressBar mDownloadProgress = (ProgressBar) rowView.findViewById(R.id.saveForOfflineProgress);
		final ImageView imgDwnloadStatus = (ImageView) rowView.findViewById(R.id.imgDownloadStatus);

		mDownloadProgress.setVisibility(View.VISIBLE);
		TextView location = (TextView) rowView.findViewById(R.id.location);

		TextView tvSaveForOffline = (TextView) rowView.findViewById(R.id.saving_for_offline);
		tvSaveForOffline.setVisibility(View.GONE);

		// On completion the bar is hidden, the status icon loses its color filter, the name's
		// margins are reset to zero, the progress text is cleared, and the whole list is redrawn.
		if( progress == 100 ) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0); //substitute parameters for left, top, right, bottom
			mDownloadProgress.setVisibility(View.GONE);
			imgDwnloadStatus.setColorFilter(null);
			TextView nameTextView = ((TextView) rowView.findViewById(R.id.name));
			nameTextView.setLayoutParams(params);
			setProgressText(rowView, null, uuid);
			notifyDataSetChanged();
		} else {
			// An update is skipped if the row already shows an equal or higher percentage. With no
			// percentage shown, it is also skipped if the same uuid last reported this same
			// nonzero value. Example: the row shows 40, so 35 is skipped and 45 is shown as the
			// downloading string followed by " 45%".
			boolean mCancelFlag = false;

			Integer currProgress = FolderAndDocumentListAdapter.getCurrentDownloadProgressPercentage(mActivity, rowView);
			int mDownloadProgressCounter = progress;
			// Negative progress is shown as 0.
			if (mDownloadProgressCounter <= 0)
				mDownloadProgressCounter = 0;

			if ((currProgress != null) && (currProgress >= mDownloadProgressCounter))
				mCancelFlag = true;
			else if (currProgress == null && mLastDownloadProgressNotificationUuid != null && mLastDownloadProgressPercentage != 0 && mLastDownloadProgressNotificationUuid.equals(uuid) && mLastDownloadProgressPercentage == mDownloadProgressCounter)
				mCancelFlag = true;

			if (!mCancelFlag) {
				mLastDownloadProgressNotificationUuid = uuid;
				mLastDownloadProgressPercentage = mDownloadProgressCounter;

				location.setVisibility(View.GONE);
				mDownloadProgress.setProgress(mDownloadProgressCounter);
				final String downloadProgressText = mActivity.getString(R.string.downloading) + " " + mDownloadProgressCounter + "%";
				setProgressText(rowView, downloadProgressText, uuid);
			}
		}

	}

    /**
     * Holds the child views of one row. getView stores it as the row's tag, and setProgressText
     * reads it back.
     */
    public class Holder {
        ImageView icon, btnShowMenu, btnCancelProgress, forceUpload, imgFavorites, imgCollaboration, imgPreviousVersions, imgLock, indicationReadAck, imgDwnloadStatus, icon_selection_on;
        LinearLayout iconPH, statusIconsLayout;
        ProgressBar saveForOfflineProgress;
        ViewFlipper viewFlipper;
        TextView name, numOfVersions, details, detailsEllipsized, saving_for_offline;
    }
}
