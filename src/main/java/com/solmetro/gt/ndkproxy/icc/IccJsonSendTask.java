/*
 * Sends one JSON message to a set of recipients over an IccConnection, packaged as a Runnable job.
 * run calls sendMessage, which turns the send result into either success or an IccException. run
 * catches that exception, logs it and hands it to ErrorHandler, so a failed send never propagates
 * out of run.
 */
package com.solmetro.gt.ndkproxy.icc;

import com.solmetro.gd.error.ErrorHandler;
import com.solmetro.gt.icc.IccException;
import com.solmetro.gt.ndkproxy.util.GTLog;

import org.json.JSONObject;

public class IccJsonSendTask
        implements Runnable
{
    private static final String logTag = "xamlz";
    private IccConnection connection;
    private JSONObject message;
    private String[] recipients;

    IccJsonSendTask(IccConnection connection, JSONObject message, String[] recipients)
    {
        this.connection = connection;
        this.message = message;
        this.recipients = recipients;
    }

    public void run()
    {
        GTLog.printTagged(16, logTag, "IccJsonMessageSendTask IN\n");
        try
        {
            sendMessage();
        }
        catch (IccException e)
        {
            GTLog.print(12, "Exception occured while sending ICC message");
            ErrorHandler.handle(e);
        }
        GTLog.printTagged(16, logTag, "IccJsonMessageSendTask OUT\n");
    }

    private void sendMessage()
            throws IccException
    {
        int i = this.connection.send(this.message, this.recipients);
        // Return code 503 becomes SERVICES_IN_USE, any other non-zero code such as 1 becomes
        // SERVICES_GENERAL, and 0 means success.
        if (i == 503)
        {
            GTLog.printTagged(12, logTag, "sendRequestTo() service in use\n");
            throw new IccException(IccException.IccExceptionKind.SERVICES_IN_USE);
        }
        if (i != 0)
        {
            GTLog.printTagged(12, logTag, "sendRequestTo() connection.send failed code=" + i + "\n");
            throw new IccException(IccException.IccExceptionKind.SERVICES_GENERAL);
        }
    }
}
