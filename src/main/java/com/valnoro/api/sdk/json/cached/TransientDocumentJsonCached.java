package com.valnoro.api.sdk.json.cached;

/**
 * A document of a repository (transient) workspace, read from the cached attribute map.
 */
public class TransientDocumentJsonCached extends DocumentJsonCached {
}
