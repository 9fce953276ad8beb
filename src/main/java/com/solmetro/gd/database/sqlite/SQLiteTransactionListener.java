package com.solmetro.gd.database.sqlite;

/**
 * onBegin is declared last but marks the start of the transaction.
 */
public interface SQLiteTransactionListener {

    /**
     * Called immediately before committing the transaction.
     */
    void onCommit();

    /**
     * Called if the transaction is about to be rolled back.
     */
    void onRollback();
    
    /**
     * Called when transaction started.
     */
    void onBegin();
}
