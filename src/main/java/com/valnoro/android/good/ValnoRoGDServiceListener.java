/*
 * A single shared instance receives inter-app service messages and client callbacks. Both
 * onReceiveMessage overloads pass their attachment paths to shareFiles. shareFiles turns the paths
 * into file Uris and starts LaunchActivity with a send intent. setContext must be called first;
 * until then, incoming files are dropped. Send confirmations are only logged, and attachment
 * progress callbacks do nothing.
 */
package com.valnoro.android.good;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceListener;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.LaunchActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives the container's inter-app messages. Files another container app sends (e.g. through
 * the transfer-file service) are handed to the start screen as a share, for upload.
 */
public class ValnoRoGDServiceListener implements GDServiceListener, GDServiceClientListener {

    /**
     * Created eagerly, so getInstance always returns this same object.
     */
    private static final ValnoRoGDServiceListener INSTANCE = new ValnoRoGDServiceListener();

    /**
     * Stays null until setContext runs. While it is null, shareFiles returns without sharing
     * anything.
     */
    private Context mContext;

    public static ValnoRoGDServiceListener getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps the application context when there is one, so the long-lived singleton does not
        // hold on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private void shareFiles(String[] paths) {
        // A null or empty attachment array means there is nothing to share.
        if (mContext == null || paths == null || paths.length == 0) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // Each path becomes a file Uri. Whether the file exists is not checked here.
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(mContext, LaunchActivity.class);
        // One file goes out as ACTION_SEND with a single Uri. Two or more go out as
        // ACTION_SEND_MULTIPLE with a list under the same extra key.
        if (uris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Lets the start screen tell this share apart from an ordinary send intent.
        intent.putExtra("gdContext", true);
        // Needed because the activity may be started from the application context, which has no
        // task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void onMessageSent(String uniqueId, String appId, String[] invalidParameters) {
        WDLog.getLog().debug(getClass(), "ICC message " + uniqueId + " sent to " + appId);
    }

    @Override
    public void onReceiveMessage(String uniqueId, String action, String serviceId, String source, Object message,
                                 String[] attachments, String internalAttachmentsPath) {
        // The message body and the other identifiers are not used; only the attachments are acted
        // on.
        shareFiles(attachments);
    }

    @Override
    public void onReceiveMessage(String serviceType, Object message, String[] attachments, String internalAttachmentsPath) {
        shareFiles(attachments);
    }

    /**
     * Progress of incoming attachments is ignored.
     */
    @Override
    public void onReceivingAttachments(String uniqueId, int totalFiles, String folderPath) {
    }

    @Override
    public void onReceivingAttachmentFile(String filePath, String mimetype, long receivedBytes, String uniqueId) {
    }
}
