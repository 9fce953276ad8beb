package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Handle of a server job, polled with getTransactionStatus.
 */
public class TransactionUuidJson extends BaseJson {
    private String transactionUuid;

    public String getTransactionUuid() {
        return transactionUuid;
    }

    public void setTransactionUuid(String transactionUuid) {
        this.transactionUuid = transactionUuid;
    }
}
