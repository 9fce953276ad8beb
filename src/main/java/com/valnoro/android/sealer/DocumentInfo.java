package com.valnoro.android.sealer;

/**
 * What the header of a sealed document says about it.
 */
public class DocumentInfo {

    private final String documentId;
    private final String blockCipherMode;

    public DocumentInfo(String documentId, String blockCipherMode) {
        this.documentId = documentId;
        this.blockCipherMode = blockCipherMode;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * "ECB" or "CBC"; empty when the header names none (readers then use ECB).
     */
    public String getBlockCipherMode() {
        return blockCipherMode;
    }
}
