/*
 * Turns a JSON string of default share permissions into a PermissionsToUser object, copying only
 * the keys that are present, so an absent key leaves the new object's initial value. A null string
 * yields null. Malformed JSON or a key holding the wrong type throws JSONException from the
 * org.json calls.
 */
package com.valnoro.android.watchdoxapi.json.parser;

import com.valnoro.android.model.PermissionsToUser;

import org.json.JSONObject;

public class DefaultSharePermissionParser {
    public static PermissionsToUser parse(String jsonStr) throws org.json.JSONException {
        if (jsonStr == null)
            return  null;

        final JSONObject json = new JSONObject(jsonStr);

        PermissionsToUser psermission = new PermissionsToUser();
        if (json.has("canCopy"))
            psermission.setCopy(json.getBoolean("canCopy"));
        if (json.has("canEdit"))
            psermission.setEdit(json.getBoolean("canEdit"));
        if (json.has("canPrint"))
            psermission.setPrint(json.getBoolean("canPrint"));
        if (json.has("spotlight"))
            psermission.setSpotlight(json.getBoolean("spotlight"));
        if (json.has("canDownloadOriginal"))
            psermission.setDownloadOriginal(json.getBoolean("canDownloadOriginal"));
        // The canDownloadProtected key feeds setDownload, while canDownloadOriginal above goes to
        // setDownloadOriginal.
        if (json.has("canDownloadProtected"))
            psermission.setDownload(json.getBoolean("canDownloadProtected"));
        if (json.has("watermark"))
            psermission.setWatermark(json.getBoolean("watermark"));
        if (json.has("programmaticAccess"))
            psermission.setProgAccess(json.getBoolean("programmaticAccess"));
        // The last two keys are read as ints, and getInt throws JSONException when the value is
        // neither a number nor a numeric string.
        if (json.has("defaultExpirationDays"))
            psermission.setDefaultExpirationDays(json.getInt("defaultExpirationDays"));
        if (json.has("whoCanView"))
            psermission.setWhoCanView(json.getInt("whoCanView"));
        return psermission;
    }

}
