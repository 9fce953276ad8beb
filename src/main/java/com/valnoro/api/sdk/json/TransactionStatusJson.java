/*
 * Status of a server transaction as read back. It holds the transaction UUID, a
 * TransactionStatusEnum status, and a result kept as a plain String that callers must parse
 * themselves.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.TransactionStatusEnum;
import com.valnoro.connectors.common.BaseJson;

public class TransactionStatusJson extends BaseJson {
    private String resultJson;
    private TransactionStatusEnum status;
    private String transactionUUID;

    public String getResultJson() {
        return resultJson;
    }

    public TransactionStatusEnum getStatus() {
        return status;
    }

    public String getTransactionUUID() {
        return transactionUUID;
    }
}
