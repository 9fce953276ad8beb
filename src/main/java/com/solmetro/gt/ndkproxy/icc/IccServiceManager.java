/*
 * Runs ICC work on a single background thread. start creates a HandlerThread once and wraps its
 * Looper in a Messenger whose IncomingHandler runs any Runnable carried in a message's obj. It
 * then queues an IccStartupTask as the first job. The lock on this object guards the one-time
 * creation, and initialized is set with notifyAll once the Looper exists.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solmetro.gt.ndkproxy.util.GTLog;

final class IccServiceManager
{
    private static final String logTag = "zbr";
    /**
     * Package-visible; it stays null until start has obtained the Looper.
     */
    Messenger messenger = null;
    private HandlerThread handlerThread = null;
    private boolean initialized = false;

    final void start()
    {
        GTLog.printTagged(16, logTag, "blackStart() IN\n");
        // The unlocked check avoids taking the lock once a thread exists, and the locked recheck
        // stops two concurrent callers from both creating a thread.
        if (this.handlerThread == null) {
            synchronized (this)
            {
                if (this.initialized || this.handlerThread != null)
                {
                    GTLog.printTagged(16, logTag, "******* GT ICC Service: initialization for the second time is not allowed!\n");
                    return;
                }
                GTLog.printTagged(16, logTag, "blackStart() - starting handler thread\n");
                this.handlerThread = new HandlerThread("GT IccManager Service", 10);
            }
            this.handlerThread.start();
            // getLooper blocks until the started thread has prepared its Looper, so the Messenger
            // built below always has a live queue.
            Looper looper = this.handlerThread.getLooper();
            synchronized (this)
            {
                this.initialized = true;
                notifyAll();
            }
            this.messenger = new Messenger(new IncomingHandler(looper));
            try
            {
                Message message = Message.obtain();
                message.obj = new IccStartupTask();
                this.messenger.send(message);
            }
            catch (RemoteException e)
            {
                throw new RuntimeException("RemoteException during service thread initialization: ", e);
            }
        }
        else
        {
            GTLog.printTagged(16, logTag, "******* GT ICC Service: service thread already started, no action\n");
        }
        GTLog.printTagged(16, logTag, "blackStart() OUT\n");
    }

    static final class IncomingHandler
            extends Handler
    {
        public IncomingHandler(Looper looper)
        {
            super(looper);
        }

        public final void handleMessage(Message message)
        {
            GTLog.printTagged(16, logTag, "GTICCService.IncomingHandler.handleMessage: " + message + "\n");
            // A message whose obj is not a Runnable, including null, is logged and dropped.
            if ((message.obj != null) && ((message.obj instanceof Runnable))) {
                ((Runnable)message.obj).run();
            }
        }
    }
}
