/*
 * Shared string keys for putting and reading Intent extras and Bundle entries between activities,
 * grouped into navigation, common document, folder, link and user keys, and annotation state.
 * Fields in an interface are implicitly public static final, so callers use them as
 * ActivityParamConstants.EXTRA_... or by implementing the interface. The sender and the receiver
 * must use the same constant. Changing a value therefore breaks any extras already put under the
 * old key.
 */
package com.valnoro.android.activity;

/**
 * Keys put into the same Intent or Bundle must differ, or the later put replaces the earlier
 * value.
 */
public interface ActivityParamConstants {
	String EXTRA_SRE_RESULT_CODE = "sre_exit_result_code";
	String EXTRA_CONNECTOR_UUID = "connector_uuid";
	String EXTRA_OPEN_WITH_DOCUMENT_UUID = "open_with_document_uuid";
	/**
	 * Navigation between activities
	 */
	String EXTRA_NAV_PATH = "navigation_path";
	/**
	 * Used alongside EXTRA_NAV_PATH as a separate extra, so both can travel in one Intent.
	 */
	String EXTRA_BACK_NAV_PATH = "back_stack_path";


	String EXTRA_ROOM_ID = "room_id";

	// common EXTRA strings
	String EXTRA_USER_ID = "user_id";
	String EXTRA_FOLDER_CAPABILITIES = "folder_capabilities";
	String EXTRA_FOLDER_GUID = "folder_guid";
	String EXTRA_ONLY_GROUP_MANAGER = "only_group_manager";
	String EXTRA_FOLDERS = "folders";
	String EXTRA_BOOKMARKS = "bookmarks";
	String EXTRA_BOOKMARKS_BUNDLE = "bookmarks_bundle";
	String EXTRA_BOOKMARKS_PAGE = "bookmarks_page";
	/**
	 * AfterUploadActivity reads an Account under this key. Unlike most values here, it is camel
	 * case, so it must be matched exactly.
	 */
	String EXTRA_ACTIVE_ACCOUNT = "activeAccount";
	String EXTRA_DOCUMENT_GUID = "document_guid";
	String EXTRA_DOCUMENT_DETAIL = "document_detail";
	String EXTRA_DOCUMENT_COMMENTS = "document_comments";
	String EXTRA_TEXT_COMMENT_ANNOTATION_DETAILS = "text_comment_annotation_details";
	String EXTRA_DOCUMENT_LINK_COMMENTS = "document_link_comments";
	String EXTRA_DOCUMENT_LINK_COMMENTS_REPLY = "document_link_comments_reply";
	/**
	 * This value uses hyphens rather than underscores, so it must be copied exactly wherever it is
	 * read.
	 */
	String EXTRA_INSTALL_FREE_EDIT_DOCUMENT_GUID = "edit-document-guid";
	String EXTRA_LINK_OWNER_NAME = "link_owner_name";
	String EXTRA_LINK_OWNER_EMAIL = "link_owner_email";
	String EXTRA_LINK_FILE_NAME = "link_file_name";
	String EXTRA_LINK_HOST = "link_host";
	String EXTRA_LINK_CREATE_ACCOUNT = "link_create_account";
	String EXTRA_IS_LINK_IMANAGE= "link_is_link_imanage";
	String EXTRA_IS_LINK_CMIS = "link_is_link_cmis";

	String EXTRA_FILE_LINK_ACTION = "file_link_action";

	String EXTRA_ROOMS_TYPE = "rooms_type";
	String EXTRA_NAV_LIST_TYPE = "nav_list_type";
	String EXTRA_USER_DETAIL = "user_detail";
	String EXTRA_DIRECT_SEND = "directtosend";
	String EXTRA_SEARCH_TEXT = "extra_search_text";
	String EXTRA_UPLOAD_FILE_PATHS = "upload_file_path";
	String EXTRA_DOC_URI= "doc_uri";
	String EXTRA_DOC_URI_TYPE="doc_uri_type";
	String EXTRA_FROM_HOME_PAGE="from_home_page";
	String EXTRA_FORCE_REFRESH="force_refresh";
	String EXTRA_DROPBOX_USER_FOLDER="dropbox_user_folder";
	String EXTRA_CMIS_FOLDER ="cmis_folder";


	// Annotation states
	String EXTRA_BUNDLE_ANNOTATION_DETAILS = "annotation_detail_bundle";
	String EXTRA_ANNOTATION_ID = "annotation_local_db_id";
	String EXTRA_ANNOTATION_EDITABLE = "is_annotation_modifiable";
	String EXTRA_ANNOTATION_TYPE = "annotation_type";
	String EXTRA_ANNOTATION_COORDINATE = "annotation_coordinates";
	String EXTRA_ANNOTATION_IS_INSERT = "annotation_is_insert";
	String EXTRA_ANNOTATION_COMMENT_TEXT = "annotation_comment_text";
	String EXTRA_ANNOTATION_MODIFIED_DATE = "annotation_modified_date";
	String EXTRA_ANNOTATION_SETTING_USER_INFO = "annotation_setting_user_info";
	String EXTRA_REFRESH_PAGE_ANNOTATIONS = "update_annotation";
	String EXTRA_ANNOTATION_PAGE_INDEX = "annotation_page_index";
	String EXTRA_ANNOTATION_DELETE_STATE = "delete_state";
	String EXTRA_ANNOTATION_NEW = "is_create_new";
	String EXTRA_ANNOTATION_COLOR_BLUE = "color_blue";
	String EXTRA_ANNOTATION_COLOR_GREEN = "color_green";
	String EXTRA_ANNOTATION_COLOR_RED = "color_red";

	/**
	 * The value is much shorter than the constant name, so search for the constant rather than the
	 * string.
	 */
	String EXTRA_DONT_SHOW_AGAIN_SRE_OPTION_CONVERSION_ON_DEMAND = "conv_sre_on_demand";
}
