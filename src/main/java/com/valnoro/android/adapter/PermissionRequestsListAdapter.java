/*
 * Turns a mixed list of permission-request JSON results into list rows, one row per document,
 * folder or workspace, with one child line per pending request inside it. getDataFromRequestJson
 * maps each of six JSON result types onto a common PermissionRequestData holding name, location,
 * ids, file and workspace flags, and the individual SinglePermissionRequest entries. getView runs
 * that conversion for every row, fills the header from the aggregated values, adds the child
 * lines, and sends checkbox changes and row clicks to the owning activity. repopulateData swaps
 * the adapter's own list contents and notifies the list, so the list passed in by the caller is
 * never modified.
 */
package com.valnoro.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.PermissionRequestsListActivity;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestsJson;
import com.valnoro.api.sdk.json.IManageDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.IManageWorkspacePendingPermissionRequestJson;
import com.valnoro.api.sdk.json.IManageWorkspacePermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientDocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientFolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientFolderPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * List adapter for pending permission requests; it keeps its own copy of the JSON items and builds
 * views from them through getDataFromRequestJson.
 */
public class PermissionRequestsListAdapter extends BaseAdapter {
    /**
     * Owning activity: it supplies strings, resources and the API client account, receives
     * checkbox changes through setChildChecked, and is the click listener for each row.
     */
    private PermissionRequestsListActivity mActivity;
    /**
     * Set by the constructor from this adapter's activity.
     */
    private LayoutInflater inflater = null;
    /**
     * Pattern for the date and time shown on each child request line, e.g. "Mar 04, 2021 14:30"
     * style output.
     */
    public static final String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";
    /**
     * Date-only pattern declared alongside DATE_FORMAT_NOW.
     */
    public static final String DATE_FORMAT_DATE_ONLY = "MMM dd, yyyy";
    /**
     * Adapter-owned list; it is filled in the constructor and refilled by repopulateData, and each
     * element is handed to getDataFromRequestJson when its row is built.
     */
    private List<BaseJson> mPermissionRequests;

    /**
     * View references for one row; getView creates a new Holder on every call and does not store
     * it on the view.
     */
    public class Holder {
        ImageView icon;
        LinearLayout icon_ph;
        TextView elementName;
        TextView requestDate;
        TextView requestedBy;
        TextView requestLocation;
    }

    /**
     * One pending request: who asked, when, for which permission type and with what message; it is
     * the object passed to the activity when its checkbox changes.
     */
    public static class SinglePermissionRequest implements Serializable {
        String requester;
        Date requestDate;
        PermissionRequestType requestType;
        String message;


        public SinglePermissionRequest(String requester, Date requestDate, PermissionRequestType requestType, String message) {
            this.requester = requester;
            this.requestDate = requestDate;
            this.requestType = requestType;
            this.message = message;
        }

        public String getRequester() {
            return requester;
        }

        public Date getRequestDate() {
            return requestDate;
        }

        public PermissionRequestType getRequestType() {
            return requestType;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Normalized view of one JSON result; it keeps a Context so the aggregated getters can load
     * localized strings.
     */
    public static class PermissionRequestData{
        String guid;
        String elementName;
        String location;
        boolean isFile;
        boolean isWS;
        String roomId;
        ArrayList<SinglePermissionRequest> permissionRequestList;
        Context context;

        public PermissionRequestData(Context context, String guid, String elementName, String location, String roomId, boolean isFile, boolean isWS, ArrayList<SinglePermissionRequest> permissionRequestList){
            this.guid=guid;
            this.elementName=elementName;
            this.location=location;
            this.isFile = isFile;
            this.isWS = isWS;
            this.roomId = roomId;
            this.permissionRequestList=permissionRequestList;
            this.context=context;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return elementName;
        }

        /**
         * Uses the first entry's date as the row's date, so the list needs at least one entry;
         * get(0) on an empty list throws IndexOutOfBoundsException.
         */
        public Date getRequestDate() {
            return permissionRequestList.get(0).getRequestDate();
        }

        public String getLocation() {
            return location;
        }


        /**
         * Collects distinct requesters in first-seen order; with more than one it returns the
         * multi-user string filled with the count, otherwise the first requester. Example:
         * requesters a, b, a give distinct [a, b], size 2, so the string is formatted with "2". An
         * empty list returns "".
         */
        public String getAggregatedRequester() {
            String requester="", requesterTmp;
            ArrayList<String> requesters=new ArrayList<String>();
            for (SinglePermissionRequest single: permissionRequestList){
                if (requester.equals("")){
                    requester=single.getRequester();
                    requesters.add(single.getRequester());
                }
                else {
                    requesterTmp = single.getRequester();
                    if (!requesters.contains(requesterTmp))
                        requesters.add(requesterTmp);
                }
            }
            return requesters.size()>1?context.getString(R.string.permission_requests_multi_users,String.valueOf(requesters.size())):requester;
        }

        /**
         * Returns the type shared by every entry, or NONE as soon as one entry differs from the
         * first; an empty list returns null. Example: VIEW, VIEW gives VIEW; VIEW, PRINT gives
         * NONE.
         */
        public PermissionRequestType getAggregatedRequestType() {
            PermissionRequestType requestType=null, requestTypeTmp;
            for (SinglePermissionRequest single: permissionRequestList){
                if (requestType==null){
                    requestType=single.getRequestType();
                }
                else {
                    requestTypeTmp = single.getRequestType();
                    if (!requestType.equals(requestTypeTmp))
                        return PermissionRequestType.NONE;
                }
            }
            return requestType;
        }

        public String getAggregatedRequestTypeAsString() {
            return getAggregatedRequestTypeAsString(false);
        }

        /**
         * NONE from the aggregation means the types differ, so the "mixed" label is used; longName
         * picks the long or short resource in both branches.
         */
        public String getAggregatedRequestTypeAsString(boolean longName) {
            PermissionRequestType aggregatedRequestType = getAggregatedRequestType();
            if (aggregatedRequestType.equals(PermissionRequestType.NONE))
                return context.getString(longName?R.string.permission_request_type_mixed_long:R.string.permission_request_type_mixed);
            else
                return convertPermissionRequestTypeToString(context, aggregatedRequestType, longName);
        }

        public boolean getIsFile() {
            return isFile;
        }

        public String getRoomId() {
            return roomId;
        }

        public boolean getIsWS() {
            return isWS;
        }

        public ArrayList<SinglePermissionRequest> getPermissionRequestList() {
            return permissionRequestList;
        }
    }

    public static String convertPermissionRequestTypeToString(Context context, PermissionRequestType requestType){
        return convertPermissionRequestTypeToString(context, requestType,false);
    }

    /**
     * Maps VIEW, PRINT, TIME_EXTENSION and COMMENT to their short or long labels; any other value,
     * such as NONE, falls through the switch and returns "".
     */
    public static String convertPermissionRequestTypeToString(Context context, PermissionRequestType requestType, boolean longName){
        String requestTypeString="";

        switch (requestType){

            case VIEW:
                requestTypeString= context.getString(longName?R.string.permission_request_type_view_long:R.string.permission_request_type_view);
                break;
            case PRINT:
                requestTypeString= context.getString(longName?R.string.permission_request_type_print_long:R.string.permission_request_type_print);
                break;
            case TIME_EXTENSION:
                requestTypeString= context.getString(longName?R.string.permission_request_type_time_extension_long:R.string.permission_request_type_time_extension);
                break;
            case COMMENT:
                requestTypeString= context.getString(longName?R.string.permission_request_type_Comment_long:R.string.permission_request_type_Comment);
                break;
        }
        return requestTypeString;
    }

    /**
     * Replaces the contents of the adapter's own list rather than the reference, then tells the
     * attached list to redraw.
     */
    public void repopulateData(ArrayList<BaseJson> newPermissionRequests) {
        mPermissionRequests.clear();
        mPermissionRequests.addAll(newPermissionRequests);
        notifyDataSetChanged();
    }
    /**
     * Copies the incoming items so later changes to the caller's list do not reach the adapter,
     * and takes the inflater from the activity.
     */
    public PermissionRequestsListAdapter(PermissionRequestsListActivity a, ArrayList<BaseJson> permissionRequests) {
        mActivity = a;
        // let's make a copy to not affect the original list
        mPermissionRequests = new ArrayList<BaseJson>();
        mPermissionRequests.addAll(permissionRequests);
        inflater = (LayoutInflater) mActivity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mPermissionRequests.size();
    }

    @Override
    public Object getItem(int position) {
        return mPermissionRequests.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable across repopulateData.
        return position;
    }

    /**
     * Builds a fresh row every time and never uses convertView, so each call re-runs the JSON
     * conversion, inflation and listener setup for that position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BaseJson permissionRequestJson = mPermissionRequests.get(position);

        final PermissionRequestData permissionRequestData=getDataFromRequestJson(mActivity,permissionRequestJson);

        final Holder holder;

        View convertViewTmp;
        holder = new Holder();
        // Inflated without a parent, so the row is attached later by the ListView.
        convertViewTmp = inflater.inflate(R.layout.permission_request_row_layout, null);
        holder.icon = (ImageView) convertViewTmp.findViewById(R.id.icon);
        holder.icon_ph = (LinearLayout) convertViewTmp.findViewById(R.id.icon_ph);
        holder.elementName = (TextView) convertViewTmp.findViewById(R.id.element_name);
        holder.requestDate = (TextView) convertViewTmp.findViewById(R.id.request_date);
        holder.requestedBy = (TextView) convertViewTmp.findViewById(R.id.requester);
        holder.requestLocation = (TextView) convertViewTmp.findViewById(R.id.request_location);



        holder.elementName.setText(permissionRequestData.getName());
        // Workspace rows replace the plain name with the workspace title string built around that
        // name.
        if (permissionRequestData.getIsWS()){
            holder.elementName.setText(mActivity.getString(R.string.permission_requests_workspace_title,permissionRequestData.getName()));
        }

        // Child lines use this fixed pattern with time, while the header below uses the device's
        // locale medium date format for the first request's date.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
        String requestDateString="";
        java.text.DateFormat mediumDateFormat = DateFormat.getMediumDateFormat(mActivity);
        requestDateString=mediumDateFormat.format(permissionRequestData.getRequestDate());
        // Header line reads as "<aggregated type> | <date>", e.g. a mixed label when the requests
        // ask for different permissions.
        holder.requestDate.setText(permissionRequestData.getAggregatedRequestTypeAsString()+" | "+requestDateString);
        holder.requestedBy.setText(mActivity.getString(R.string.permission_request_requested_by,permissionRequestData.getAggregatedRequester()));
        holder.requestLocation.setText(mActivity.getString(R.string.search_location_prefix)+permissionRequestData.getLocation().toString().replace("/", " > "));

        // Files show a type icon chosen from the file name; folders and workspaces hide it and use
        // the placeholder layout instead.
        if (permissionRequestData.getIsFile()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon_ph.setVisibility(View.GONE);
            holder.icon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(mActivity, permissionRequestData.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.icon_ph.setVisibility(View.VISIBLE);
            if(permissionRequestData.getIsWS()){
                // If the first workspace icon call returns false, a minimal WorkspaceInfoJson with
                // only the room id and ADMIN access level is built and the other overload is
                // called with the account name.
                if (!ValnoroUtils.SetWorkspaceIconResource(permissionRequestData.getRoomId(), holder.icon_ph, mActivity.getValnoRoAPIClient().getAccount(), mActivity)) {
                    WorkspaceInfoJson workspaceInfoJson = new WorkspaceInfoJson();
                    workspaceInfoJson.setId(permissionRequestData.getRoomId());
                    workspaceInfoJson.setAccessLevel(RoomAccessLevel.ADMIN);
                    ValnoroUtils.SetWorkspaceIconResource(mActivity,workspaceInfoJson,holder.icon_ph,null,mActivity.getValnoRoAPIClient().getAccount().name,false);
                }

            }
            else {
                // Folder icon is drawn with a single UPLOAD_DOCUMENT capability and the "ADMINS"
                // value.
                HashSet<WorkspaceCapabilityType> workspaceCapabilities = new HashSet<WorkspaceCapabilityType>();
                workspaceCapabilities.add(WorkspaceCapabilityType.UPLOAD_DOCUMENT);
                ValnoroUtils.SetFolderIconResource(mActivity, holder.icon_ph, false, "ADMINS", workspaceCapabilities, false, false);
            }
        }

        LinearLayout items=(LinearLayout)convertViewTmp.findViewById(R.id.requests);
        View convertViewChild;
        // One child line per individual request, each with its own requester, type, date and
        // checkbox.
        for(final SinglePermissionRequest singlePermissionRequest: permissionRequestData.getPermissionRequestList()){
            convertViewChild=inflater.inflate(R.layout.permission_request_row_single_request_data_layout, null);
            ((TextView)convertViewChild.findViewById(R.id.request_requester)).setText(singlePermissionRequest.getRequester());

            String requestDate="";
            requestDate=dateFormat.format(singlePermissionRequest.getRequestDate());
            ((TextView)convertViewChild.findViewById(R.id.request_data)).setText(convertPermissionRequestTypeToString(mActivity,singlePermissionRequest.getRequestType())+" | "+requestDate);
            final CheckBox childCheckbox = (CheckBox) convertViewChild.findViewById(R.id.request_checkbox);
            // Each checkbox reports its own SinglePermissionRequest to the activity, which tracks
            // the selection.
            childCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mActivity.setChildChecked(singlePermissionRequest,isChecked);
                }
            });
            // Tapping the request text flips the checkbox, which in turn fires the listener above,
            // so both paths update the activity the same way.
            convertViewChild.findViewById(R.id.request_data_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childCheckbox.setChecked(!childCheckbox.isChecked());
                }
            });
            items.addView(convertViewChild);
        }

        // Only the last row gets extra bottom padding. 60 dp becomes pixels as 60 × density + 0.5,
        // truncated by the int cast to round: density 2.0 gives 120.5, so 120 px; density 1.5
        // gives 90.5, so 90 px.
        if (mPermissionRequests.size()-1==position) {
            // Convert dp into pixels
            float dp = 60.0f;
            Resources r = mActivity.getResources();
            float px = (dp * (r.getDisplayMetrics().density)) + 0.5f;
            items.setPadding(0, 0, 0, (int)px);
        }

        // The clickable area carries the whole row view as its tag, and the row view carries its
        // JSON item, so the activity's click handler can reach the source data from the clicked
        // view.
        convertViewTmp.findViewById(R.id.row_main).setTag(convertViewTmp);
        convertViewTmp.findViewById(R.id.row_main).setOnClickListener(mActivity);
        convertViewTmp.setTag(permissionRequestJson);
        return convertViewTmp;
    }

    /**
     * Defaults describe a file with empty strings and no requests; only the branch matching the
     * JSON's runtime type fills them, and an unmatched type returns those defaults.
     */
    public static PermissionRequestData getDataFromRequestJson(Context context, BaseJson permissionRequestJson) {
        String guid="", elementName="", location="", roomId=""; boolean isFile=true,isWS=false; ArrayList<SinglePermissionRequest> permissionRequests=new ArrayList<SinglePermissionRequest>();
        try {
            if (permissionRequestJson instanceof DocumentPermissionRequestsResultsJson) {
                DocumentPermissionRequestsResultsJson documentPermissionRequestJson = (DocumentPermissionRequestsResultsJson) permissionRequestJson;
                elementName=documentPermissionRequestJson.getName();
                isWS=false;isFile=true;
                // A document without a room name is located under the sent items label instead of
                // room name plus folder path.
                if (documentPermissionRequestJson.getRoomName() == null) {
                    location = context.getString(R.string.sent_items);
                } else {
                    location = documentPermissionRequestJson.getRoomName() + documentPermissionRequestJson.getFolderPath();
                }
                // A missing room id is stored as "0"; otherwise the number is turned into a
                // string.
                if (documentPermissionRequestJson.getRoomId() == null) {
                    roomId = "0";
                } else {
                    roomId = "" + documentPermissionRequestJson.getRoomId();
                }

                guid = documentPermissionRequestJson.getGuid();

                for (DocumentPendingPermissionRequestJson perm : documentPermissionRequestJson.getPermissionRequests()) {
                    permissionRequests.add(new SinglePermissionRequest(perm.getRequesterEmail(),perm.getRequestDate(),perm.getRequestType(),perm.getUserMessage()));
                }

            } else if (permissionRequestJson instanceof TransientDocumentPermissionRequestsResultsJson) {
                TransientDocumentPermissionRequestsResultsJson documentPermissionRequestJson = (TransientDocumentPermissionRequestsResultsJson) permissionRequestJson;
                elementName=documentPermissionRequestJson.getName();
                isWS=false;isFile=true;
                location = documentPermissionRequestJson.getRoomName() + documentPermissionRequestJson.getFolderPath();

                for (TransientDocumentPendingPermissionRequestJson perm : documentPermissionRequestJson.getPermissionRequests()) {
                    permissionRequests.add(new SinglePermissionRequest(perm.getRequesterEmail(),perm.getRequestDate(),perm.getRequestType(),perm.getUserMessage()));
                }

                // Transient documents have no guid of their own, so one is derived from the path
                // and the workspace uuid.
                guid = ValnoroSdkCmis.getTransientGuid(documentPermissionRequestJson.getPath(),documentPermissionRequestJson.getWorkspaceUuid());
                roomId=documentPermissionRequestJson.getWorkspaceUuid();

            } else if (permissionRequestJson instanceof IManageDocumentPermissionRequestsResultsJson) {
                IManageDocumentPermissionRequestsResultsJson documentPermissionRequestJson = (IManageDocumentPermissionRequestsResultsJson) permissionRequestJson;
                elementName=documentPermissionRequestJson.getName();
                isWS=false;isFile=true;
                // iManage documents use only the room name as location, and their guid is derived
                // from the item id instead of a path.
                location = documentPermissionRequestJson.getRoomName();

                for (TransientDocumentPendingPermissionRequestJson perm : documentPermissionRequestJson.getPermissionRequests()) {
                    permissionRequests.add(new SinglePermissionRequest(perm.getRequesterEmail(),perm.getRequestDate(),perm.getRequestType(),perm.getUserMessage()));
                }

                guid = ValnoroSdkCmis.getTransientGuid(documentPermissionRequestJson.getItemId(),documentPermissionRequestJson.getWorkspaceUuid());
                roomId=documentPermissionRequestJson.getWorkspaceUuid();
            }
            else if (permissionRequestJson instanceof FolderPendingPermissionRequestsJson) {
                FolderPendingPermissionRequestsJson folderPermissionRequestJson = (FolderPendingPermissionRequestsJson) permissionRequestJson;

                elementName = folderPermissionRequestJson.getFolderName();
                location = folderPermissionRequestJson.getRoomName() + folderPermissionRequestJson.getFolderPath();

                for (FolderPendingPermissionRequestJson perm : folderPermissionRequestJson.getPermissionRequests()) {
                    permissionRequests.add(new SinglePermissionRequest(perm.getRequesterEmail(), perm.getRequestDate(), perm.getRequestType(), perm.getUserMessage()));
                }
                // Folder results start as a plain folder; the workspace flag is decided just
                // below.
                isWS=false;isFile=false;
                guid=folderPermissionRequestJson.getFolderId().toString();
                roomId=folderPermissionRequestJson.getRoomId().toString();
                // A folder counts as the workspace itself when it sits at "/" and is named room
                // name plus "_root"; e.g. room "Deals" with folder "Deals_root" at "/" becomes a
                // workspace row named "Deals".
                isWS=(folderPermissionRequestJson.getFolderPath().equals("/")&&elementName.equals(folderPermissionRequestJson.getRoomName()+"_root"));
                if (isWS)
                    elementName=folderPermissionRequestJson.getRoomName();

            } else if (permissionRequestJson instanceof TransientFolderPermissionRequestsResultsJson) {
                TransientFolderPermissionRequestsResultsJson folderPermissionRequestJson = (TransientFolderPermissionRequestsResultsJson) permissionRequestJson;
                location = folderPermissionRequestJson.getRoomName() + folderPermissionRequestJson.getFolderPath();

                for (TransientFolderPendingPermissionRequestJson perm : folderPermissionRequestJson.getPermissionRequests()) {
                    permissionRequests.add(new SinglePermissionRequest(perm.getRequesterEmail(), perm.getRequestDate(), perm.getRequestType(), perm.getUserMessage()));
                }

                isWS=false;isFile=false;
                roomId=folderPermissionRequestJson.getRoomUuid();
                guid = ValnoroSdkCmis.getTransientGuid(folderPermissionRequestJson.getPath(), folderPermissionRequestJson.getRoomUuid());

                // Records whether the path supplied the name; when it did not, the row stands for
                // the workspace itself.
                boolean elementNameFound=false;
                // iManage rooms and the "/" path take the room name; any other path becomes the
                // name and is trimmed to its last segment below.
                if (IManageUtil.isImanage(folderPermissionRequestJson.getRoomUuid())) {
                    elementName = folderPermissionRequestJson.getRoomName();
                } else if (folderPermissionRequestJson.getPath()!=null&&folderPermissionRequestJson.getPath().equals("/")){
                    elementName = folderPermissionRequestJson.getRoomName();
                }
                else {
                    elementName = folderPermissionRequestJson.getPath();
                    elementNameFound=true;
                }

                if (!elementNameFound) {
                    // For non-iManage rooms whose path does not contain the room name, the guid is
                    // rebuilt from the folder path instead of the path.
                    if (!IManageUtil.isImanage(folderPermissionRequestJson.getRoomUuid())&&!folderPermissionRequestJson.getPath().contains(folderPermissionRequestJson.getRoomName()))
                        guid = ValnoroSdkCmis.getTransientGuid(folderPermissionRequestJson.getFolderPath(), folderPermissionRequestJson.getRoomUuid());
                    isWS = true;
                } else {
                    // the path ends with "/", keep only its last segment
                    elementName = elementName.substring(0, elementName.length() - 1);
                    // Example: "/Deals/Q1/" loses its final slash to "/Deals/Q1", and the text
                    // after the last slash, "Q1", becomes the name.
                    elementName = elementName.substring(elementName.lastIndexOf("/") + 1);
                }

            } else if (permissionRequestJson instanceof IManageWorkspacePermissionRequestsResultsJson) {
                IManageWorkspacePermissionRequestsResultsJson workspacePermissionRequestJson  = (IManageWorkspacePermissionRequestsResultsJson) permissionRequestJson;

                // The folder path may be null here, in which case the location is just the room
                // name.
                location = workspacePermissionRequestJson.getRoomName()+(workspacePermissionRequestJson.getFolderPath()!=null?workspacePermissionRequestJson.getFolderPath():"");

                for (IManageWorkspacePendingPermissionRequestJson perm : workspacePermissionRequestJson.getPermissionRequests()) {
                    permissionRequests.add(new SinglePermissionRequest(perm.getRequesterEmail(), perm.getRequestDate(), perm.getRequestType(), perm.getUserMessage()));
                }

                isFile=false;
                roomId=workspacePermissionRequestJson.getRoomUuid();
                // A null path is treated as "/", so the guid points to the workspace root.
                guid = ValnoroSdkCmis.getTransientGuid(workspacePermissionRequestJson.getPath() == null ? "/" : workspacePermissionRequestJson.getPath(), workspacePermissionRequestJson.getRoomUuid());
                elementName = workspacePermissionRequestJson.getRoomName();
                isWS=true;
            }
            // Drops one trailing slash and then shows the separators as " > ": "Deals/Q1/" becomes
            // "Deals/Q1" and then "Deals > Q1".
            if (location.endsWith("/"))
                location = location.substring(0, location.length() - 1);
            location = location.replace("/", " > ");
        } catch (Exception e) {
            // Any exception during conversion is logged and the method still returns data built
            // from whatever fields were set before it was thrown.
            WDLog.getLog().printStackTrace(e);
        }
        PermissionRequestData permissionRequestData=new PermissionRequestData(context,guid,elementName,location,roomId,isFile,isWS,permissionRequests);
        return permissionRequestData;
    }

}
