/*
 * Defines the string keys under which workspace, user, task, progress, document, folder and
 * cache-count values are written and read back, so both sides use one constant instead of a
 * repeated literal. Interface fields are implicitly public static final, so any class can read
 * them without implementing the interface.
 */
package com.valnoro.android.common;

public interface ValnoRoEntityKey {
    String OPERATION_RESULT_CODE = "com.valnoro.operation.result";
    String WORKSPACE_NAME = "com.valnoro.android.workspace.name";
    String USER_DOMAIN = "com.valnoro.android.user.domain";
    String USER_ACCOUNT = "com.valnoro.android.user.account";
    String USER_NAME = "com.valnoro.android.user.name";
    String TASK_KEY = "com.valnoro.android.task.key";
    String WORKSPACE_ID = "com.valnoro.android.workspace.id";
    String PROGRESS_TEXT = "com.valnoro.android.progress.text";
    String PROGRESS_BYTES_DOWNLOADED = "com.valnoro.android.progress.bytes.downloaded";
    String DOCUMENT_UUID = "com.valnoro.android.document.uuid";
    String DOCUMENT_GUID = "com.valnoro.android.document.guid";
    String FOLDER_PATH = "com.valnoro.android.folder.path";
    /**
     * Lookups match the exact text of a key, so changing a value stops any value already written
     * under the old text from being found.
     */
    String ERROR_MESSAGE = "com.valnoro.operation.error.message";
    /**
     * Unlike the keys above, these three have no com.valnoro prefix.
     */
    String DOCUMENT_CACHE_STATUS = "document_cache_status";
    String TOTAL_CACHE_DOC = "total_documents_to_cache";
    String CACHED_DOC_COUNT = "total_documents_cached";
    String SAVED_WORKSPACE_STRUCTURE_COUNT = "total_saved_workspace_structure_count";
    /**
     * These two use the com.valnoro.sync and com.valnoro.ws prefixes rather than
     * com.valnoro.android.
     */
    String EXTRA_FORCE_REFRESH = "com.valnoro.sync.refresh";
    String EXTRA_WORKSPACE_USER_ACTION = "com.valnoro.ws.user.action";

}
