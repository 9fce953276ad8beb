/*
 * Collects the string keys used to store settings in shared preferences. Because this is an
 * interface, each field is implicitly public static final. Every value here is distinct, so no two
 * constants read or write the same stored entry. Changing a string leaves any value already saved
 * under the old string unreachable.
 */
package com.valnoro.android.watchdoxapi;

/**
 * All the shared preferences keys will be listed here
 */
public interface ValnoRoSharedPrefKeys {
    /**
     * One of three version-related keys, with APP_VERSION and CURRENT_VERSION, each stored under a
     * different string.
     */
    public static final String VERSION_NUMBER = "version_number";

    /**
     * Keys for the last used user
     */
    public static final String USER_EMAIL = "USER_EMAIL_ID";
    public static final String CURRENT_USED_USER = "current_used_user";

    /**
     * Keys for connection setting
     */
    public static final String DOWNLOAD_ONLY_VIA_WIFI = "download_only_via_wifi";
    public static final String LINK_SERVER_HOST = "link_server_host";

    /**
     * The stored key is "encStr", which has no link to the constant name, so lookups must go
     * through this constant to reach the same entry.
     */
    public static final String FINGERPRINT_ENCRYPTED_KEY_NAME = "encStr";

    /**
     * Adds a _candidate suffix to the USER_EMAIL string, so the candidate and the current email
     * are kept as separate entries.
     */
    public static final String USER_EMAIL_CANDIDATE = "USER_EMAIL_ID_candidate";
    /**
     * Stored as "account_type" and kept apart from AUTHENTICATION_MOTHOD, which uses
     * "authentication_method".
     */
    public static final String AUTH_TYPE = "account_type";
    public static final String CALLBACK_PACKAGE_NAME = "callback_package_name";
    public static final String CALLBACK_CLASS_NAME = "callback_class_name";
    /**
     * Keys for default sharing permissions
     */
    public static final String DEFAULT_SHARING_PERMISSIONS = "default_sharing_permissions";
    public static final String DEFAULT_SHARING_PERMISSIONS_EXP_DAYS = "default_sharing_permissions_expiration_days";
    public static final String DONT_KNOW_SITE = "dont_know_site";
    /**
     * Keys for Server url
     */
    public static final String SERVER_URL_CANDIDATE = "valnoro_server_candidate";
    /**
     * Keys for passcode support
     */
    public static final String ENFORCE_PASSCODE = "enforce_passcode";
    public static final String USE_PASSCODE = "use_passcode";
    /**
     * ENFORCE_PASSCODE, USE_PASSCODE and PASSCODE are three separate entries, so setting one does
     * not change the others.
     */
    public static final String PASSCODE = "passcode";
    public static final String USE_FINGERPRINT = "use_fingerprint";

    public static final String EMAIL_OAUTH_DEVICE = "emailOAuthDevice";
    public static final String EMAIL_OAUTH_EMAIL = "emailOAuthEmail";

    /**
     * Key for gems valid
     */
    public static final String GEMS_VALID = "gems_valid";

    /**
     * Key for gems domain user
     */
    public static final String GEMS_DOMAIN_USER = "gems_domain_user";

    /**
     * Key for gems pass
     */
    public static final String GEMS_PASS = "gems_pass";

    /**
     * Key for user storage size
     */
    public static final String STORAGE_SPACE_FOR_VALNORO = "storage_size_for_valnoro";

    /**
     * Stored as "current_application_version", distinct from VERSION_NUMBER's "version_number".
     */
    public static final String APP_VERSION = "current_application_version";

    /**
     * Keys for last sort settings
     */
    public static final String LAST_SORT_HP_RECENT = "lastSortHPRecent";
    /**
     * Each list has its own key, so a sort saved for one list does not change the sort saved for
     * another.
     */
    public static final String LAST_SORT_HP_FAVORITES = "lastSortHPFavorites";
    public static final String LAST_SORT_HP_SHARED_WITH_ME = "lastSortHPSharedWithMe";
    public static final String LAST_SORT_HP_READACK = "lastSortHPReadAck";
    public static final String LAST_SORT_INBOX = "lastSortInbox";
    public static final String LAST_SORT_SENTITEMS = "lastSortSentItems";
    public static final String LAST_SERVER_URI = "lastServerUri";
    public static final String LAST_TOKEN_URI = "lastTokenUri";

    /**
     * Keys for notifications support
     */
    public static final String NOTIFICATIONS_VIBRATE = "notifications_vibrate";
    public static final String NOTIFICATIONS_SOUND = "notifications_sound";
    public static final String NOTIFICATIONS_SOUND_TITLE = "notifications_sound_title";
    public static final String SHOW_NOTIFICATIONS = "show_notifications";
    public static final String NOTIFICATIONS_DISABLED_DO_NOT_SHOW_AGAIN = "notifications_disabled_do_not_show_again";
    public static final String PUSH_NOTIFICATIONS_NUMBER = "push_notification_number";

    public static final String LAST_USED_SERVER_URL = "last_used_server_url";
    public static final String LAST_USED_ACCOUNT_NAME = "LAST_USED_ACCOUNT_NAME";
    public static final String OAUTH_LOGOUT_URL = "oauth_logout_url";
    public static final String DROPBOX_SIGNIN_CONFIRM_DO_NOT_DISPLAY = "dropbox_signin_confirm_do_not_display";
    /**
     * The stored string is "what_is_new_version", not the constant name.
     */
    public static final String CURRENT_VERSION = "what_is_new_version";
    public static final String AUTHENTICATION_MOTHOD = "authentication_method";
    public static final String SETTING_PAUSE_CACHING = "setting_pause_caching";
    public static final String SECURE_CONTENT_KEY = "secure_content_key";
    public static final String LAST_DOCUMENT_URL = "last_document_url";
    public static final String SMART_OFFICE_DIRTY_DOCUMENT_STATE = "smart_office_dirty_document_state";
    public static final String LAST_DOWNLOAD_FAIL_NOTIFICATION_ID = "last_download_failed_notification_id";
    public static final String LAST_OAUTH_SERVER_URL = "last_oauth_server_url";
    public static final String LAST_SORT = "lastSort";
    /**
     * These strings name sort choices and are unrelated to the Sort enum, whose fields use server
     * names such as NAME and LAST_UPDATED.
     */
    public static final String LAST_SORT_BY_NAME = "byName";
    public static final String LAST_SORT_BY_DATE = "byDate";
    public static final String LAST_SORT_BY_DATE_NEWEST_OLDEST = "byDate_newest_oldest";
    public static final String LAST_SORT_BY_DATE_OLDEST_NEWEST = "byDate_oldest_newest";
    public static final String LAST_SORT_BY_NAME_Z_A = "byName_z_a";
    public static final String LAST_SORT_BY_NAME_A_Z = "byName_a_z";

    /**
     * The values keep the spelling "edje" as written, and stored entries match only that exact
     * string.
     */
    public static final String LINE_BEGIN_EDJE = "line_begin_edje";
    public static final String LINE_END_EDJE = "line_end_edje";
    public static final String LINE_COLOR = "line_color";
    public static final String LINE_WIDTH = "line_width";
    public static final String LINE_OPACITY = "line_opacity";

    public static final String HIGHLIGHT_COLOR = "highlight_color";

    /**
     * Separate entries from the LINE_ keys above, so changing one set leaves the other unchanged.
     */
    public static final String STRAIGHT_LINE_COLOR = "straight_line_color";
    public static final String STRAIGHT_LINE_WIDTH = "straight_line_width";
    public static final String STRAIGHT_LINE_OPACITY = "straight_line_opacity";

    public static final String TEXT_COMMENT_COLOR = "text_comment_color";

    public static final String PERMISSIONS_TEMPLATES = "permissions_templates";
    /**
     * The stored string is "org_wwatermarks" with a double w, and it must stay exactly that to
     * reach entries written under it.
     */
    public static final String ORG_WATERMARKS = "org_wwatermarks";
    /**
     * Follows the same _candidate pattern as SERVER_URL_CANDIDATE and USER_EMAIL_CANDIDATE.
     */
    public static final String WEB_APP_SYNC_URL_CANDIDATE = "web_app_sync_url_candidate";
}
