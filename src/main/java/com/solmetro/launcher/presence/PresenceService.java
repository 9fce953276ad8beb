package com.solmetro.launcher.presence;

import android.os.Build;
import android.os.Handler;

import com.solmetro.launcher.collect.ApiRetryPolicy;
import com.solmetro.launcher.collect.Filter2;
import com.solmetro.launcher.collect.RetryPolicy;
import com.solmetro.launcher.models.APIError;
import com.solmetro.launcher.models.Contact;
import com.solmetro.launcher.models.Presence;
import com.solmetro.launcher.push.PushListener;
import com.solmetro.launcher.push.SinglePushChannel;
import com.solmetro.launcher.request.ContentType2;
import com.solmetro.launcher.request.Request2;
import com.solmetro.launcher.request.RequestBody;
import com.solmetro.launcher.response.Response2;
import com.solmetro.launcher.response.ResponseCallback;
import com.solmetro.launcher.servers.HttpClientProvider;
import com.solmetro.launcher.util.CommUtils;
import com.solmetro.launcher.util.LauncherLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for polling the presence server using GNP PUSH and processing responses.
 */
public class PresenceService implements ResponseCallback, PushListener {

    /**
     * One minute; handleError passes it to schedulePoll, which takes 10 seconds off, so the retry
     * poll runs after 50 seconds.
     */
    private static final long retryDelaySeconds = TimeUnit.MINUTES.toSeconds(1);
    private static final long minimumDelaySeconds = TimeUnit.SECONDS.toSeconds(2);

    /**
     * Static, so every instance shares one id; the constructor only generates it while it is still
     * null.
     */
    private static String notifyId;
    private final RetryPolicy<Response2> responseQueue;

    private String contactAddress;
    private String token;

    /**
     * -1 means no presence response has been processed since the push channel was last opened.
     * updateSubscription uses it to choose between requesting a subscription and polling.
     */
    protected long sequence = -1;
    private boolean subscribed = false;
    private SinglePushChannel pushChannel;

    /**
     * The no-argument Handler binds to the Looper of the creating thread, so polls and the
     * disconnect task run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Task for timeout of push connection for receiving notification.
     */
    final Runnable disconnectTask = new Runnable() {

        // Runs three minutes after stop(). A later schedulePoll leaves it pending; a later
        // updateSubscription cancels it.
        public void run() {
            closePushChannel();
        }
    };

    /**
     * Task that polls the presence subscription.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            pollSubscription();
        }
    };

    PresenceService() {
        if (notifyId == null) {
            generateNotifyId();
        }

        // This policy is shared by subscription and poll requests. The filter accepts every
        // response, so only the three-attempt limit bounds retries.
        responseQueue = ApiRetryPolicy.<Response2>newBuilder().setMaxAttempts(3).setFilter(new Filter2<Response2>() {

            @Override
            public boolean accept(Response2 item) {
                return true; // Retry is controlled by Max retry count
            }
        }).build();
    }


    /**
     * Handles the error response when a presence response contains error
     *
     * @param error
     */
    private void handleError(int error) {
        LauncherLog.infoTagged(this, "Presence Service", "processPresenceError");
        // The poll is scheduled before the channel is reopened. openPushChannel clears the
        // rejected token and onChannelOpen sets the new one. Codes other than 3002 and 2001 are
        // only logged.
        switch (error) {
            case 3002:
                LauncherLog.infoTagged(this, "Presence Service", "Error presence server gnp token failure, disconnect push channel");
                schedulePoll(retryDelaySeconds);
                closePushChannel();
                openPushChannel();
                break;
            case 2001:
                LauncherLog.infoTagged(this, "Presence Service", "Error presence server subscription not found, request presence subscription");
                requestSubscription();
                break;
        }
    }

    /**
     * Calculate the delay to next poll and schedule it.
     *
     * @param seconds
     */
    private void schedulePoll(long seconds) {
        LauncherLog.infoTagged(this, "Presence Service", "schedulePollPresenceAfter time:" + seconds);

        long delayInSeconds = seconds;
        // Example delays: an expiry of 300 gives 240, 60 gives 50, and 20 is used as is. An expiry
        // of 0 polls straight away.
        if (delayInSeconds >= 120) { //Poll a minute before the expiry
            delayInSeconds -= 60;
        } else if (delayInSeconds >= 30) { //Poll 10 sec before the expiry
            delayInSeconds -= 10;
        }

        LauncherLog.infoTagged(this, "Presence Service", "schedule update (in seconds) after  " + delayInSeconds);

        //Remove any pending poll and schedule new one
        handler.removeCallbacks(pollTask);
        // The removal above keeps at most one poll pending. A pending disconnectTask is kept.
        handler.postDelayed(pollTask, TimeUnit.SECONDS.toMillis(delayInSeconds));
    }

    /**
     * Processes a presence response by notifying listeners
     *
     * @param presence The presence response message containing the valid presence information
     */
    private void processPresence(Presence presence) {
        LauncherLog.infoTagged(this, "Presence Service", "processPresenceResponse");
        // Stored before scheduling so the next poll URL carries this sequence.
        sequence = presence.getSequence();
        schedulePoll(presence.getExpiry());
        processContacts(presence.getContactList());
    }

    /**
     * Contacts with an error are removed from the given list itself, so the list must support
     * Iterator.remove.
     */
    private void processContacts(List<Contact> contacts) {
        Iterator<Contact> it = contacts.iterator();
        while (it.hasNext()) {
            Contact contact = it.next();
            if (contact.isNullError()) {
                PresenceManager.getInstance().updateContact(contact);
            } else { //contact has error, remove it
                it.remove();
            }
        }
    }

    /**
     * Posts a presence subscription request to presence/subscriptions
     */
    private void requestSubscription() {
        LauncherLog.infoTagged(this, "Presence Service", "requestPresenceSubscription");
        //Construct a json object to be used as body
        JSONObject body = new JSONObject();
        // If a put throws, the request is still sent with the fields added so far.
        try {
            body.put("userid", CommUtils.getUserId());
            body.put("notify", notifyId);
            JSONArray jsonContactArray = new JSONArray();
            // The subscription lists a single contact, the address passed to updateSubscription.
            jsonContactArray.put(contactAddress);
            body.put("contacts", jsonContactArray);
        } catch (JSONException e) {
            LauncherLog.infoTagged(this, "Presence Service", "JSONException occured when updating presence subscription.");
        }
        Request2 request = Request2.post("com.solmetro.gdservice.enterprise.presence", "/presence/subscriptions", buildHeaders(), new RequestBody(ContentType2.JSON, body));
        HttpClientProvider.getInstance().execute(request, responseQueue, this);
    }

    /**
     * Polls presence/{notify_id}?sequence={sequence} with the relevant headers and an empty body
     */
    private void pollSubscription() {
        // After stop(), polls that were already scheduled and polls triggered by push messages do
        // nothing.
        if (!subscribed) {
            return;
        }

        LauncherLog.infoTagged(this, "Presence Service", "pollPresenceSubscription");

        Request2.HeaderBuilder hb = buildHeaders();
        LauncherLog.infoTagged(this, "Presence Service", "pollPresenceSubscription notifyId:" + notifyId);
        // Example: notifyId "abc" with sequence 5 gives "/presence/subscriptions/abc?sequence=5".
        // Before any response the query is "sequence=-1".
        Request2 request = Request2.get("com.solmetro.gdservice.enterprise.presence", String.format("/presence/subscriptions/%s?sequence=%d", notifyId, sequence), hb);
        HttpClientProvider.getInstance().execute(request, responseQueue, this);
    }

    /**
     * Generate a notify identifier using device attributes
     */
    private void generateNotifyId() {
        // The random part keeps ids distinct between devices of the same model. Encoding is needed
        // because the id becomes part of the poll path.
        String deviceAttr = UUID.randomUUID().getMostSignificantBits() + "_" + Build.MODEL + "_" + Build.MANUFACTURER;

        // generate a notifyId name and encode
        try {
            notifyId = URLEncoder.encode(deviceAttr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The fallback holds only the digits and sign of a long, so it needs no encoding.
            notifyId = String.valueOf(UUID.randomUUID().getMostSignificantBits());
        }
    }

    /**
     * Open push channel and sets the token and callback for push messages
     */
    private void openPushChannel() {
        LauncherLog.infoTagged(this, "Presence Service", "setPresencePushChannel");

        //Reset the token and sequence before connecting
        token = null;
        // With sequence at -1 no poll is sent until a presence response arrives. buildHeaders
        // leaves out the token header until onChannelOpen sets it.
        sequence = -1;

        pushChannel = new SinglePushChannel("com.garrobex.launcher.pushchannel.presence", this);
        pushChannel.connect();
    }

    private void closePushChannel() {
        // The null check makes repeated calls harmless. Clearing the field lets updateSubscription
        // open a new channel.
        if (pushChannel != null) {
            LauncherLog.infoTagged(this, "Presence Service", "Disconnecting Pushchannel ..");
            pushChannel.disconnect();
            pushChannel = null;
        }
    }

    private void scheduleChannelDisconnect() {
        LauncherLog.infoTagged(this, "Presence Service", "schedule push channel disconnect timer  ..");
        // Removing first restarts the three-minute timer on repeated stop() calls, so runs do not
        // stack up.
        handler.removeCallbacks(disconnectTask);
        handler.postDelayed(disconnectTask, TimeUnit.MINUTES.toMillis(3));
    }

    /**
     * Constructs the headers
     *
     * @return headers builder containing the http header fields
     */
    private Request2.HeaderBuilder buildHeaders() {
        Request2.HeaderBuilder headers = new Request2.HeaderBuilder();
        new Request2.HeaderBuilder();
        if (token != null) {
            headers.add("X-Good-GNP-Token", token);
        } else {
            LauncherLog.infoTagged(this, "Presence Service", "Token is missing");
        }
        headers.add("x-good-presence-version", "1.0.0");
        return headers;
    }

    //Public methods

    void stop() {
        LauncherLog.infoTagged(this, "Presence Service", "shutdown Presence update");
        subscribed = false;
        scheduleChannelDisconnect(); //Close push after few minutes
    }


    /**
     * Subscribes a user for receiving their contact's presence information
     *
     * @param userEmail The email address for the current user
     */

    void updateSubscription(String userEmail) {
        LauncherLog.infoTagged(this, "Presence Service", "updateSubscription for " + LauncherLog.describe(userEmail));
        //check if subscription exists already.

        this.contactAddress = userEmail;
        handler.removeCallbacks(disconnectTask);
        // Set before any request so that pollSubscription's guard passes. openPushChannel resets
        // sequence to -1, so opening a channel never leads to the poll below.
        subscribed = true;
        if (pushChannel == null) {
            openPushChannel(); //open only once

        } else if (sequence == -1) {
            requestSubscription(); //send if already open but not yet subscribed
        }

        if (sequence != -1) {
            pollSubscription();
        }
    }

    @Override
    public void onChannelOpen() {

        // Callbacks that arrive after closePushChannel has cleared the field are ignored.
        if (pushChannel == null) {
            LauncherLog.warnTagged(this, "Presence Service", "onChannelOpen: mPresencePushChannel = null");
            return;
        }
        LauncherLog.infoTagged(this, "Presence Service", "onChannelOpen");
        token = pushChannel.getToken();
        // The token is read first so that the subscription request carries it.
        requestSubscription();
    }

    @Override
    public void onMessage() {

        if (pushChannel == null) {
            LauncherLog.warnTagged(this, "Presence Service", "onChannelMessage: mPresencePushChannel = null");
            return;
        }

        LauncherLog.infoTagged(this, "Presence Service", "onChannelMessage");
        pollSubscription(); //Just poll the server on push message
    }

    @Override
    public void onResponse(Response2 response, Request2 request) {
        LauncherLog.infoTagged(this, "Presence Service", "onResponse");

        // Nothing is rescheduled here. Polling resumes only on a push message or a later
        // updateSubscription.
        if (!response.isSuccessful()) {
            LauncherLog.infoTagged(this, "Presence Service", "Fail response. Clearing presence data..");
            PresenceManager.getInstance().clear();
            return;
        }

        // The error body is checked first, so a body read as APIError is never processed as
        // presence. If neither body type is read, the response is ignored.
        APIError apiError = response.getBodyAs(APIError.class);

        if (apiError != null) {
            handleError(apiError.getErrorCode());
            return;
        }


        Presence presence = response.getBodyAs(Presence.class);

        if (presence != null) {
            processPresence(presence);
        }
    }
}
