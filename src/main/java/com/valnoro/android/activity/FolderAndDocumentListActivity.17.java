package com.valnoro.android.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.adapter.FolderAndDocumentListAdapter;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.model.WDWorkspace;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Lists the folders and documents of one workspace location and shows a location dialog with the
 * path back up to the workspace.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity
		implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
	private static final String SORT_SAVE_KEY = "lastSort";
	private static final String SORT_SAVE_SENT_ITEMS = "lastSortSentItems";
    private static final String SORT_SAVE_INBOX = "lastSortInbox";

	/**
	 * Page size for list requests; the favorites cache query below asks for this many items from
	 * offset 0.
	 */
	public static Integer PAGE_SIZE = 100;

	private String mFolder;
	private String mWorkspace;
	private String mWorkspaceFolder;

	private FolderAndDocumentListAdapter mAdapter;
	private Sort mSort = Sort.BY_NAME;
	private Dialog mLocationDialog;
	private Context mContext;
	private WorkspaceInfoJson mWorkspaceInfo;

	private void showLocationDialog(int x, final int y) {
        mLocationDialog = new Dialog(this, R.style.MaterialDialogSheetAnimation);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.location_dialog, null);
        mLocationDialog.setContentView(view);
        mLocationDialog.setCanceledOnTouchOutside(true);
        mLocationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // Remove default white color background
        mLocationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView workspaces = (ImageView) view.findViewById(R.id.workspaces_icon);
        LinearLayout workspaceIcon = (LinearLayout) view.findViewById(R.id.workspace_icon);
        LinearLayout locationButtons = (LinearLayout) view.findViewById(R.id.locations_buttons);
        final TextView workspaceName = (TextView) view.findViewById(R.id.workspace_name);
        TextView workspacesName = (TextView) view.findViewById(R.id.workspaces_name);

        float scale = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounded to nearest; at density 1.5, 15dp gives (int)(22.5 + 0.5)
        // = 23px.
        int marginPadding = (int) (15 * scale + 0.5f);
        int dpAsPixels = (int) (5 * scale + 0.5f);
        LinearLayout topPlaceHolder = (LinearLayout) view.findViewById(R.id.top_placeholder);
        ViewGroup.LayoutParams topLayoutParams = topPlaceHolder.getLayoutParams();
        // Top spacer ends 30dp (6 x 5dp) above the touch y; at density 2 that is 10px x 6 = 60px,
        // so y = 400 gives 340px.
        topLayoutParams.height = y - (dpAsPixels * 6);
        topPlaceHolder.setLayoutParams(topLayoutParams);
        topPlaceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationDialog.dismiss();
            }
        });

        LinearLayout outSpace = (LinearLayout) view.findViewById(R.id.top_shade);
        outSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLocationDialog.dismiss();
            }
        });

        // Runs once, since the listener removes itself, and pins the dialog to the top-left at
        // full width once the content has been laid out.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(mLocationDialog.getWindow().getAttributes());
                layoutParams.gravity=Gravity.TOP | Gravity.LEFT;
                layoutParams.x=0;
                layoutParams.y=0;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mLocationDialog.show();
                mLocationDialog.getWindow().setAttributes(layoutParams);
            }
        });

        ValnoroUtils.SetWorkspaceIconResource(mWorkspaceInfo.getId(), workspaceIcon, getAccount(), this);

        workspaces.setImageResource(getNavListAdapter().getWorkspacesIcon(mWorkspaceInfo));
        workspaceName.setText(mWorkspaceInfo.getName());
        workspacesName.setText(getNavListAdapter().getWorkspacesName(mWorkspaceInfo));

        LinearLayout parentWorkspaces = (LinearLayout) view.findViewById(R.id.parent_workspaces);
        parentWorkspaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			    if (mMenu != null) {
                    MenuItem refresh=mMenu.findItem(R.id.action_more);
                    if (refresh!=null) {
                        ValnoroUtils.setMenuIconState(true, refresh);
                    }
                }
                getNavListAdapter().setWorkspaces(mWorkspaceInfo);
                Intent intent = new Intent(FolderAndDocumentListActivity.this, WorkspaceListActivity.class);
                intent.putExtra("activeAccount", ValnoRoAccountManager.getActiveAccount(FolderAndDocumentListActivity.this));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        LinearLayout parentWorkspace = (LinearLayout) view.findViewById(R.id.parent_workspace);
        // No parent row when there is no folder, or when a CMIS workspace is already at its root
        // "/".
        if (mFolder == null || (ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceInfo.getId()) && mFolder.equals("/"))) {//no parent
            parentWorkspace.setVisibility(View.GONE);
        }
        parentWorkspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the workspace root only from inside a folder; the dialog is dismissed
                // either way.
                if (mFolder != null) {
                    String id = mWorkspaceInfo.getId();
                    String roomCapabilities = mWorkspaceInfo.getRoomCapabilities().toString();
                    String name = mWorkspaceInfo.getName();
                    startActivity(FolderAndDocumentListActivity.this, id, null, null, name, null, null, mUserDetails, false, false,roomCapabilities);
                }
                mLocationDialog.dismiss();
            }
        });

        //Adding path buttons
        try {
			ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
			FolderJson currentFolder = valnoRoApiManager.getCacheOnlyApiClient().getFolder(mWorkspaceInfo.getId(), mFolder);
			// On a cache miss for a path-style folder, the folder is found through the parent of
			// the first listed item, fetched from the web and cached.
			if (currentFolder == null && mFolder.contains("/") && mAdapter.getCount() > 0) {
                String parentId;
				try {
					// The first item may be a folder or a file; a failed folder cast falls through
					// to the file cast, and if both fail the parent id is empty.
					parentId = String.valueOf(((WDFolder) mAdapter.getItem(0)).getParentFolderId());
				} catch (Exception e) {
					try {
						parentId = String.valueOf(((WDFile) mAdapter.getItem(0)).getParentFolderId());
					} catch (Exception ex) {
						WDLog.getLog().printStackTrace(ex);
						parentId = "";
					}
				}
				currentFolder = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getFolder(mWorkspaceInfo.getId(), parentId);
            }
            if (currentFolder != null) {
				String fullPath = currentFolder.getFullPath();
				// The leading slash is stripped so the split does not yield an empty first
				// segment.
				if (fullPath.startsWith("/")) {
					fullPath = fullPath.substring(1);
				}
				String[] split = fullPath.split("/");
				List<FolderOrDocument> tagsForView = new ArrayList<>();
                while (currentFolder != null) {
                    // Inserting at the front leaves the list root-first, in the same order as the
                    // path segments.
                    tagsForView.add(0, new WDFolder(currentFolder));
                    // Stops at a folder with no parent; for iManage workspaces only the current
                    // folder is loaded.
                    boolean reachedRoot = (currentFolder.getParentId() == null) || IManageUtil.isImanage(mWorkspaceInfo.getId());
                    if (reachedRoot) {
                        break;
                    } else {
						currentFolder = ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolder(currentFolder.getRoom(), currentFolder.getParentId().toString());
                    }
                }

				// Walks the path from the nearest parent up to the root, skipping the last
				// segment, which is the current folder. For "/A/B/C", split is [A, B, C] and
				// buttons are added for B, then A.
				for (int i = split.length - 2; i >= 0; i--) {
					String path = split[i];
					LinearLayout folder = new LinearLayout(mContext);
					LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
					folder.setLayoutParams(linearLayoutParams);
					folder.setOrientation(LinearLayout.HORIZONTAL);
					folder.setPadding(marginPadding, dpAsPixels, marginPadding, dpAsPixels);
					FolderOrDocument tagToSet = null;
                    int index;
					for (index = 0; index < tagsForView.size(); index++) {
						tagToSet = tagsForView.get(index);
						// First name match wins, so with repeated names the one nearest the root
						// is used.
						if (tagToSet.getName() != null && tagToSet.getName().equals(path)) {
							folder.setTag(tagToSet);
							break;
						}
					}
					//If no loaded folder has this path name, use the folder at the same position
					if (index == tagsForView.size()) {
                        // Relies on the root-first order of the loaded chain matching the order of
                        // the path segments.
                        tagToSet = tagsForView.get(i);
                        folder.setTag(tagToSet);
					}

					LinearLayout folderIcon= new LinearLayout(mContext);
					// A folder counts as special when its permissions are not inherited; a null
					// flag counts as not special.
					Boolean isSpecialFolder = tagToSet.getIsPermsInherited()!=null?!tagToSet.getIsPermsInherited():false;
                    // The casts hold because the loaded chain only ever holds WDFolder entries.
                    ValnoroUtils.SetFolderIconResource(FolderAndDocumentListActivity.this, folderIcon,
                            isSpecialFolder, ((WDFolder) tagToSet).getFolderRole(),
                            ((WDFolder) tagToSet).getFolderCapabilities(), false,
                            mWorkspace == null ? tagToSet.getRoom() : mWorkspace, false);
					folder.addView(folderIcon);

					TextView folderTextView = new TextView(mContext);
					folderTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					folderTextView.setPadding(marginPadding, dpAsPixels, 0, 0);
					folderTextView.setText(path);
					folderTextView.setEllipsize(TextUtils.TruncateAt.END);
					folderTextView.setTextColor(getResources().getColor(android.R.color.black));
					folderTextView.setSingleLine(true);
                    folderTextView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);

					folder.addView(folderTextView);
					locationButtons.addView(folder);
					folder.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							FolderOrDocument index = (FolderOrDocument) view.getTag();
							if (index != null) {
								try {
									FolderJson clickedFolder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(index.getRoom(), index.getId().toString());
									// Goes to the synced cache only when the cache-only lookup
									// misses and a data network is available.
									if(clickedFolder == null && NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
										clickedFolder = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolder(index.getRoom(), index.getId().toString());
									}
									WDFolder currentFolder = new WDFolder(clickedFolder);
									startActivity(FolderAndDocumentListActivity.this, currentFolder.getRoom(), currentFolder.getId().toString(), null, currentFolder.getName(), "", null, mUserDetails, false, false,
                                            currentFolder.getFolderCapabilities().toString(), currentFolder.getCmisFolder(), currentFolder.getGuid());
								} catch (Exception e) {
									WDLog.getLog().printStackTrace(e);
								}
							}
							mLocationDialog.dismiss();
						}
					});
				}
            } else if (mWorkspaceFolder != null) {
                parentWorkspace.setVisibility(View.GONE);
			}
		} catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        mLocationDialog.show();
    }

	@Override
	public void offLineSaveRemove(Object ob, boolean isSave) {
		// Workspaces are saved or removed directly, and on save the adapter shows them as offline
		// at once; other items save through the Wi-Fi prompt when needed.
		FolderOrDocument selectedFod = (FolderOrDocument) ob;
		if (selectedFod instanceof WDWorkspace) {
			if (isSave) {
				handleSaveForOffline(ValnoRoComponentManager.getValnoRoApiManager(), false, ((WDWorkspace) selectedFod).getWorkspaceJson());
				mAdapter.setOffline(selectedFod, true);
			} else {
				handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(), ((WDWorkspace) selectedFod).getWorkspaceJson(), false, true);
			}
		} else {
			if (isSave) {
				handleSaveOperationWiFiDialogIfNeeded(selectedFod, false);
			} else {
				handleRemoveItemFromOffline(selectedFod, false);
			}
		}
	}

	/**
	 * Stars or unstars the given workspaces, folders and per-room documents on the server, then
	 * refreshes the list for the current view.
	 */
	private void markFavoritesTask(final Set<String> workspaceItems, final Set<String> folderItems, final Map<String, List<String>> roomItems, final boolean isFavorite) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request; in the favorites view it first
				// repopulates from the cached first page.
				try {
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
					PagingItemListJson paging = null;
					if (isFavoriteFilesOnly() && mAdapter != null) {
						// Both name sorts map to NAME and every other sort to MODIFIED_DATE; the
						// descending flag is the inverse of the sort's ascending flag.
						paging = mAdapter.getListFavoriteDocuments(valnoRoApiManager.getCacheOnlyApiClient(), mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME : ApiDocumentOrderSDS.MODIFIED_DATE, !mSort.getAscending(), 0, PAGE_SIZE, null);
					}
					if (paging != null) {
						FolderAndDocumentList fods = new FolderAndDocumentList(paging);
						if (mAdapter != null) {
							mAdapter.repopulate(fods.getItems());
							refreshLeftPane();
						}
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}

			@Override
			protected Void doInBackground(Void... voids) {
                // When the server supports workspace and folder favorites, one request covers
                // everything, with document guids from all rooms merged into one set.
                if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
                    Set<String> allRooms = new HashSet<>();
                    for (String key : roomItems.keySet()) {
                        allRooms.addAll(roomItems.get(key));
                    }

                    MarkItemsStarredJson markItemsStarredJson = new MarkItemsStarredJson();
                    // Empty sets are left unset, so only the item kinds actually selected are
                    // sent.
                    if (allRooms.size() > 0) {
                        markItemsStarredJson.setDocumentGuids(allRooms);
                    }
                    if (folderItems.size() > 0) {
                        markItemsStarredJson.setFolderGuids(folderItems);
                    }
                    if (workspaceItems.size() > 0) {
                        markItemsStarredJson.setWorkspaceGuids(workspaceItems);
                    }
                    markItemsStarredJson.setValue(isFavorite);
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    try {
                        valnoRoApiManager.getWebOnlyApiClient().markItemsStarred(markItemsStarredJson);
                        //Refresh the synced cache for the marked documents
                        if (isAllOfflineFilesOnly()) {
                            for (String docGuid : allRooms) {
                                valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docGuid);
                            }
                        }

                    } catch (ValnoroSDKException e) {
                        e.printStackTrace();
                    }
				} else {
                    // Otherwise one request is sent per room; a failure is logged and the
                    // remaining rooms are still marked.
                    for (String key : roomItems.keySet()) {
                        Set<String> docIds = new HashSet<>();
                        docIds.addAll(roomItems.get(key));

                        try {
                            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                            // A null or "0" room key takes the room-less SDS form; any other key
                            // is sent as the room of a VDR request.
                            if (key == null || key.compareTo("0") == 0) {

                                MarkDocumentsSelectionSdsJson working = new MarkDocumentsSelectionSdsJson();
                                working.setDocumentGuids(docIds);
                                working.setValue(isFavorite);
                                working.setOperation("STARRED");
                                valnoRoApiManager.getWebOnlyApiClient().mark(working);
                            } else {
                                MarkDocumentsSelectionVdrJson working = new MarkDocumentsSelectionVdrJson();
                                working.setValue(isFavorite);
                                working.setDocumentGuids(docIds);
                                working.setValue(isFavorite);
                                working.setOperation("STARRED");
                                valnoRoApiManager.getWebOnlyApiClient().mark(key, working);
                            }
                            //Refresh the synced cache for the marked documents
                            if (isAllOfflineFilesOnly()) {
                                for (String docGuid : docIds) {
                                    valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docGuid);
                                }
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }
				if (mAdapter != null) {
					// The background refresh runs for every view except the plain favorites view.
					if (!isFavoriteFilesOnly() || isPendingAcknowledgementFilesOnly() || isAllOfflineFilesOnly()) {
						mAdapter.refreshList(false);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				if (mAdapter == null) {
					return;
				}
				try {
					// Filtered views rebuild their filtered list; the folder view repopulates from
					// a full refresh and redraws.
					if (isFavoriteFilesOnly() || isAllOfflineFilesOnly() || isPendingAcknowledgementFilesOnly()) {
						updateDocuemntFilteredList();
					} else {
						mAdapter.repopulate(mAdapter.refreshList(true).getItems());
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}
		}.executeOnExecutor(Executors.newFixedThreadPool(Util.MAX_TOTAL_THREAD_POOL_ALLOWED.intValue()));
	}

	/**
	 * The inbox key takes precedence over the sent-items key; every other view shares one saved
	 * sort key.
	 */
	private String getSortPrefKey() {
        if (isInbox()) {
            return SORT_SAVE_INBOX;
        }
        if (isSentItems()) {
            return SORT_SAVE_SENT_ITEMS;
		} else {
			return SORT_SAVE_KEY;
		}
	}
}
