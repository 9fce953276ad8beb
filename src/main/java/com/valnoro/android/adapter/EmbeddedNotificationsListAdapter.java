/*
 * Builds one list row per embedded notification: sender, date, a description chosen by action
 * type, an icon, and an optional comment preview that can expand or collapse. The adapter keeps
 * its own copy of the notifications and replaces it only through repopulateData. Selection state
 * lives in the activity. A row's flipper toggles selection through the activity, and
 * iconAnimationListener refreshes the list once the flip animation ends. In select mode a row tap
 * is routed to the flipper. Otherwise it opens the row dialog, but only while a data network is
 * available.
 */
package com.valnoro.android.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorrobex.oss.android.animation.AnimationFactory;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.EmbeddedNotificationsListActivity;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EmbeddedNotificationsListAdapter extends BaseAdapter {

    /**
     * Pattern used in getView for the action date, formatted with the default locale.
     */
    public static final String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";
    public static final String DATE_FORMAT_DATE_ONLY = "MMM dd, yyyy";

    /* *********************************************************************************************
     *                                   M E M B E R S
     ***********************************************************************************************/

    private EmbeddedNotificationsListActivity mActivity;
    /**
     * The adapter's own list, filled by copying in the constructor and in repopulateData, so the
     * caller's list can change without affecting the rows.
     */
    private List<EmbeddedNotificationJson> mEmbeddedNotifications;
    /**
     * Taken from this adapter's own activity in the constructor.
     */
    private LayoutInflater inflater = null;

    /* *********************************************************************************************
     *                                    M E T H O D S
     ***********************************************************************************************/


    private final int MAX_LINE_COUNT=2;


    /**
     * The incoming list is copied, not kept, so later edits to the caller's list show up only
     * after repopulateData.
     */
    public EmbeddedNotificationsListAdapter(EmbeddedNotificationsListActivity activity,
                        ArrayList<EmbeddedNotificationJson> embeddedNotifications) {

        this.mActivity = activity;
        this.mEmbeddedNotifications = new ArrayList<EmbeddedNotificationJson>();
        this.mEmbeddedNotifications.addAll(embeddedNotifications);
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Replaces the whole contents and then notifies the list, so the rows are rebuilt from the new
     * items.
     */
    public void repopulateData(ArrayList<EmbeddedNotificationJson> embeddedNotifications){

        mEmbeddedNotifications.clear();
        mEmbeddedNotifications.addAll(embeddedNotifications);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEmbeddedNotifications.size();
    }

    @Override
    public Object getItem(int i) {
        return mEmbeddedNotifications.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across repopulateData.
        return i;
    }

    /**
     * Created anew at each animation end and cleared at each animation start, so at most one
     * delayed refresh is pending.
     */
    private Handler handlerSelectionChanged = null;
    private Animation.AnimationListener iconAnimationListener = new Animation.AnimationListener() {

        // A new flip that starts before a previous flip's refresh has run cancels that refresh, so
        // rapid taps lead to a single refresh after the last flip ends.
        @Override
        public void onAnimationStart(Animation animation) {
            // Clear icon update runnable
            if (handlerSelectionChanged != null)
                handlerSelectionChanged.removeCallbacksAndMessages(null);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Post update runnable
            handlerSelectionChanged = new Handler();
            // The 50 ms delay lets the flip finish before the rows are rebuilt. The same step also
            // leaves select mode once the activity reports no selections remain.
            handlerSelectionChanged.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();

                    // Exit select mode if no selected items
                    if (!mActivity.hasSelections())
                        mActivity.clearSelectionAndRefreshList();
                }
            }, 50);
        }
    };


    /**
     * Each call inflates a fresh row and Holder; the recycled view argument is not used, so every
     * row is built from scratch.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View notificationView;

        final EmbeddedNotificationJson embeddedNotification = mEmbeddedNotifications.get(i);

        // This changes the item itself: iManage notifications are marked as WORKSPACE objects, so
        // getNotificationDescription later picks the workspace wording for them.
        if (IManageUtil.isImanage(embeddedNotification.getWorkspaceUuid()))
            embeddedNotification.setNotificationObject("WORKSPACE");

        final Holder holder = new Holder();
        final View vi = inflater.inflate(R.layout.embedded_notification_row_layout, null);

        holder.icon = (ImageView) vi.findViewById(R.id.icon);
        holder.icon_selection_off = (ImageView) vi.findViewById(R.id.icon_selection_off);
        holder.icon_selection_on = (ImageView) vi.findViewById(R.id.icon_selection_on);
        holder.elementName = (TextView) vi.findViewById(R.id.element_name);
        holder.notificationDesc = (TextView) vi.findViewById(R.id.notification_desc);
        holder.notificationMore = (TextView) vi.findViewById(R.id.notification_more);
        holder.notificationMoreBtn = (TextView) vi.findViewById(R.id.notification_more_btn);
        holder.notificationDate = (TextView) vi.findViewById(R.id.notification_date);
        holder.viewFlipper = (ViewFlipper) vi.findViewById(R.id.viewFlipper);
        holder.btn_action = (ImageView) vi.findViewById(R.id.btnShowMenu);
        // Restores full opacity on the action button's drawable each time a row is built.
        holder.btn_action.getDrawable().setAlpha(255);

        // Uses INVISIBLE rather than GONE, so the button keeps its space. It shows only with a
        // data network and outside select mode.
        holder.btn_action.setVisibility(NetworkHelper.isDataNetworkAvailable(mActivity) &&
                !mActivity.getSelectMode() ? View.VISIBLE : View.INVISIBLE);

        // A null read date means unread, which selects the unread background color.
        vi.findViewById(R.id.row_main).setBackgroundColor(mActivity.getResources().getColor(embeddedNotification.getReadDate() == null ? R.color.notification_row_unread : R.color.notification_row_read));

        // In select mode the flipper jumps straight to child 1 for selected items and child 0
        // otherwise, so rebuilt rows do not replay the flip.
        if (mActivity.getSelectMode()) {
            holder.icon_selection_off.setVisibility(View.GONE);
            holder.icon_selection_on.setVisibility(View.VISIBLE);

            // Non-animated view flip
            setChildWithoutAnimatiom(holder.viewFlipper, mActivity.isNotificationSelected(embeddedNotification) ? 1 : 0);

        } else {
            holder.icon_selection_off.setVisibility(View.VISIBLE);
            holder.icon_selection_on.setVisibility(View.GONE);
        }


        // Sender label rules: a name N with a different, non-empty address A gives "N <A>". An
        // empty name gives just A. An address equal to the name gives just N.
        String senderName = "";

        if (!TextUtils.isEmpty(embeddedNotification.getSenderName()))
            senderName = embeddedNotification.getSenderName();

        if (!TextUtils.isEmpty(embeddedNotification.getSenderAddress())
                && !embeddedNotification.getSenderAddress().equals(embeddedNotification.getSenderName())) {
            if (TextUtils.isEmpty(senderName)) {
                senderName = embeddedNotification.getSenderAddress();
            } else {
                senderName = senderName + " <" + embeddedNotification.getSenderAddress() + ">";
            }
        }

        holder.elementName.setText(senderName);

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);

        // A missing action date leaves the date field empty.
        String dateTime = embeddedNotification.getActionDate() != null ? sdf.format(embeddedNotification.getActionDate()) : "";

        holder.notificationDate.setText(dateTime);


        // A non-empty message takes priority. The first comment is used only when there is no
        // message, and only that branch limits the preview to MAX_LINE_COUNT lines.
        if (!TextUtils.isEmpty(embeddedNotification.getMessage())) {
            holder.notificationMore.setText(embeddedNotification.getMessage());
        }else if(embeddedNotification.getCommentsInfo() != null && !embeddedNotification.getCommentsInfo().isEmpty() && embeddedNotification.getCommentsInfo().get(0) != null){
            holder.notificationMore.setMaxLines(MAX_LINE_COUNT);
            String commentInfo = embeddedNotification.getCommentsInfo().get(0).getCommentData();
            String s = reformatCommentInfo(commentInfo);
            holder.notificationMore.setText(s);
            // Shows the expand button up front when the text holds at least two line breaks or is
            // longer than 100 characters. For "a\nb\nc", indexOf gives 1 and lastIndexOf gives 3,
            // so the button shows.
            if(s != null && ((s.contains("\n") && s.indexOf("\n")!= s.lastIndexOf("\n")) || s.length()>100)){
                holder.notificationMoreBtn.setVisibility(View.VISIBLE);
            }

            // Posted so it runs after the TextView has been laid out, when getLayout and
            // getLineCount reflect the clipped text. An ellipsis count above zero on the last
            // visible line means the text was cut.
            holder.notificationMore.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int lineCount = holder.notificationMore.getLineCount();
                        Layout layout = holder.notificationMore.getLayout();
                        int ellipsisCount = layout.getEllipsisCount(lineCount - 1);

                        if(ellipsisCount > 0 || holder.notificationMoreBtn.getVisibility() == View.VISIBLE){
                            //needs to add show more button
                            holder.notificationMore.setMaxLines(MAX_LINE_COUNT);
                            holder.notificationMoreBtn.setVisibility(View.VISIBLE);
                            holder.notificationMoreBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The button's current label decides the state: the "more"
                                    // label expands to unlimited lines and switches the label to
                                    // "less", and any other label collapses back to
                                    // MAX_LINE_COUNT.
                                    boolean isShowMore = holder.notificationMoreBtn.getText().equals(mActivity.getString(R.string.comment_expand_more));

                                    holder.notificationMore.setMaxLines(isShowMore?Integer.MAX_VALUE:MAX_LINE_COUNT);

                                    holder.notificationMoreBtn.setText(isShowMore?R.string.comment_expand_less:R.string.comment_expand_more);
                                }
                            });
                        }
                    }catch (Exception e) {
                        // Any failure here, such as a layout not yet available, is only logged,
                        // and the button keeps whatever state the earlier check gave it.
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            });
        }

        holder.notificationDesc.setText(getNotificationDescription(embeddedNotification));

        holder.icon.setImageResource(getNotificationIcon(embeddedNotification));


        holder.viewFlipper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is attached after flipTransition, to whatever in-animation the
                // flipper then holds. The selection toggle itself happens at once, not after the
                // animation.
                AnimationFactory.flipTransition(holder.viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 350);

                // Update UI after view flip transition
                holder.viewFlipper.getInAnimation().setAnimationListener(iconAnimationListener);

                // Add to or remove from selection, the flow will adjust its looks accordingly
                mActivity.addRemoveSelectedNotification(embeddedNotification);

            }
        });

        vi.findViewById(R.id.row_main).setTag(vi);
        vi.findViewById(R.id.row_main).setOnClickListener(mActivity);
        // The row carries its notification as a tag, and row_main carries the row. Code that
        // receives row_main can reach the notification through two getTag calls.
        vi.setTag(embeddedNotification);

        // This listener takes the place of the activity listener set just above on the same view.
        vi.findViewById(R.id.row_main).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mActivity.getSelectMode()) {
                    // In select mode a row tap behaves exactly like tapping the flipper, animation
                    // and selection toggle included.
                    holder.viewFlipper.callOnClick();
                    return;
                }

                // Disable the popup when network is unavailable
                if (NetworkHelper.isDataNetworkAvailable(mActivity)) {
                    mActivity.prepareRowDialog(embeddedNotification);
                }

            }
        });


        notificationView = vi;

        return notificationView;
    }

    /**
     * Splits on single spaces and unwraps tokens that both start with '<' and end with '>',
     * keeping the text up to the first '>'. Every token gets a trailing space, so "hi <x> there"
     * becomes "hi x there " and null gives "". Line breaks stay inside tokens and so survive for
     * the check in getView.
     */
    private String reformatCommentInfo(String commentInfo){

        String s="";
        if(commentInfo == null)
            return s;

        String[] m = commentInfo.split(" ");
        for (String i : m) {
            if (i.startsWith("<") && i.endsWith(">")) {
                i=i.substring(1,i.indexOf(">"));
            }
            s+=i+" ";
        }
        return s;
    }

    /**
     * Set the displayed child of the flipper without animating the change
     * @param viewFlipper
     * @param whichChild
     */
    void setChildWithoutAnimatiom(ViewFlipper viewFlipper, int whichChild) {
        // The current animations are saved, cleared for the switch, then put back, so later taps
        // still animate the flip.
        Animation oldIn = viewFlipper.getInAnimation();
        Animation oldOut = viewFlipper.getOutAnimation();
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        viewFlipper.setDisplayedChild(whichChild);
        viewFlipper.setInAnimation(oldIn);
        viewFlipper.setOutAnimation(oldOut);
    }


    /**
     * Falls back to the shield icon for any action title not matched below. For COMMENT, a mention
     * gets the at-sign icon and every other action type gets the reply icon.
     */
    private int getNotificationIcon(EmbeddedNotificationJson embeddedNotification) {
        int iconResId = R.drawable.ic_shield_white_24dp;

        if (embeddedNotification.getActionTitle().equals("COMMENT")) {
            if (embeddedNotification.getActionType().equals("USER_MENTIONED_IN_COMMENT")) {
                iconResId = R.drawable.ic_at_white_24dp;
            } else iconResId = R.drawable.ic_reply_white_24dp;
        } else if (embeddedNotification.getActionTitle().equals("ADDED_TO_FOLDER") || embeddedNotification.getActionTitle().equals("NEW_DOCUMENT")
                || embeddedNotification.getActionTitle().equals("SHARED_ANNOTATION") || embeddedNotification.getActionTitle().equals("NEW_VERSION")
                || embeddedNotification.getActionTitle().equals("SHARED_FILE")) {
            iconResId = R.drawable.ic_share_white_24dp;
        } else if (embeddedNotification.getActionTitle().equals("INVITATION_MESSAGE")) {
            iconResId = R.drawable.ic_email_white_24dp;
        } else if (embeddedNotification.getActionTitle().equals("UNLOCK_DOCUMENT")) {
            iconResId = R.drawable.ic_lock_open_white_24dp;
        } else if (embeddedNotification.getActionTitle().equals("READ_CONFIRMATION")) {
            iconResId = R.drawable.ic_playlist_add_check_white_24dp;
        }

        return iconResId;
    }

    /**
     * The element name starts as the workspace name. It switches to the folder name for
     * non-iManage FOLDER notifications, and a non-null document name overrides both.
     */
    private Spanned getNotificationDescription(EmbeddedNotificationJson embeddedNotification) {
        String description = "";
        String elementName = embeddedNotification.getWorkspaceName();

        boolean  isImanageNotification = IManageUtil.isImanage(embeddedNotification.getWorkspaceUuid());

        if (embeddedNotification.getNotificationObject().equals("FOLDER") && !isImanageNotification) {
            elementName = embeddedNotification.getFolderName();
        }

        if (embeddedNotification.getDocumentName() != null) {
            elementName = embeddedNotification.getDocumentName();
        }

        if (elementName != null) {
            // Encoded because the description is parsed as HTML below, so characters such as '<'
            // or '&' in a name show as text.
            elementName = TextUtils.htmlEncode(elementName);
        }

        // With no action type, the wording comes from the action title instead. Titles not listed
        // leave the description empty.
        if (embeddedNotification.getActionType() == null) {

            if (embeddedNotification.getActionTitle().equals("ADDED_TO_FOLDER")) {

                if (embeddedNotification.getNotificationObject().equals("WORKSPACE"))
                    description = mActivity.getString(R.string.embedded_notification_shared_workspace, elementName);
                else
                    description = mActivity.getString(R.string.embedded_notification_shared_folder, elementName);

            } else if (embeddedNotification.getActionTitle().equals("NEW_DOCUMENT") || embeddedNotification.getActionTitle().equals("SHARED_FILE")) {
                description = mActivity.getString(R.string.embedded_notification_shared_file, elementName);
            } else if (embeddedNotification.getActionTitle().equals("SHARED_ANNOTATION")) {
                description = mActivity.getString(R.string.embedded_notification_shared_annotated_file, elementName);
            } else if (embeddedNotification.getActionTitle().equals("NEW_VERSION")) {
                description = mActivity.getString(R.string.embedded_notification_new_version_file, elementName);
            }

        } else if (embeddedNotification.getActionType().equals("USER_MENTIONED_IN_COMMENT")) {
            description = mActivity.getString(R.string.embedded_notification_comment_mention, elementName);

        } else if (embeddedNotification.getActionType().equals("USER_REPLIED_TO_COMMENT")) {
            description = mActivity.getString(R.string.embedded_notification_comment_replied, elementName);

        } else if (embeddedNotification.getActionType().equals("VIEW_PERMISSION_REQUEST")) {
            // Workspace and folder requests use the access wording, and anything else uses the
            // view wording.
            if( embeddedNotification.getNotificationObject().equals("WORKSPACE") || embeddedNotification.getNotificationObject().equals("FOLDER")){
                description = mActivity.getString(R.string.embedded_notification_permission_access, elementName);
            }else {
                description = mActivity.getString(R.string.embedded_notification_permission_view, elementName);
            }

        } else if (embeddedNotification.getActionType().equals("COMMENT_PERMISSION_REQUEST")) {
            description = mActivity.getString(R.string.embedded_notification_permission_comment, elementName);

        } else if (embeddedNotification.getActionType().equals("EXTENSION_PERMISSION_REQUEST")) {
            description = mActivity.getString(R.string.embedded_notification_permission_extend, elementName);

        } else if (embeddedNotification.getActionType().equals("PENDING_READ_CONFIRMATION")) {
            // A read confirmation whose original action was NEW_VERSION gets the new-version
            // wording.
            if (embeddedNotification.getSenderOriginalAction() != null && embeddedNotification.getSenderOriginalAction().equals("NEW_VERSION"))
                description = mActivity.getString(R.string.embedded_notification_new_version_file_read_confirmation, elementName);
            else
                description = mActivity.getString(R.string.embedded_notification_request_read_confirm, elementName);

        } else if (embeddedNotification.getActionType().equals("READ_CONFIRMATION_APPROVED")) {
            description = mActivity.getString(R.string.embedded_notification_read_confirmed, elementName);

        } else if (embeddedNotification.getActionType().equals("WORKSPACE_INVITATION_MESSAGE")) {
            description = mActivity.getString(R.string.embedded_notification_message, elementName);

        } else if (embeddedNotification.getActionType().equals("FOLDER_INVITATION_MESSAGE")) {
            description = mActivity.getString(R.string.embedded_notification_message, elementName);

        } else if (embeddedNotification.getActionType().equals("DOCUMENT_INVITATION_MESSAGE")) {
            description = mActivity.getString(R.string.embedded_notification_message, elementName);

        } else if (embeddedNotification.getActionType().equals("PERMISSION_REQUEST_APPROVED")) {
            description = mActivity.getString(R.string.embedded_notification_permission_approved, elementName);

        } else if (embeddedNotification.getActionType().equals("PERMISSION_REQUEST_DENIED")) {
            description = mActivity.getString(R.string.embedded_notification_permission_deny, elementName);

        } else if (embeddedNotification.getActionType().equals("UNLOCK_BY_CHOICE")) {
            description = mActivity.getString(R.string.embedded_notification_unlock_file_by_choice, elementName);

        } else if (embeddedNotification.getActionType().equals("UNLOCK_DUE_TO_EXPIRATION_TIMEOUT")) {
            description = mActivity.getString(R.string.embedded_notification_unlock_file_by_timeout, elementName);
        }

        // Android 7.0 and later take the mode flag; older versions use the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT);
        }else{
            return Html.fromHtml(description);
        }
    }
    

    /**
     * Fresh per getView call and captured by that row's listeners and posted runnables. It is not
     * stored as a view tag.
     */
    public class Holder {
        TextView elementName;
        TextView notificationDesc;
        TextView notificationMore;
        TextView notificationMoreBtn;
        TextView notificationDate;
        ImageView icon;
        ImageView btn_action;
        ImageView icon_selection_off;
        ImageView icon_selection_on;
        ViewFlipper viewFlipper;
    }
}
