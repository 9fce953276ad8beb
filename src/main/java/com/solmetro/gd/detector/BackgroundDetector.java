/*
 * Turns lifecycle, focus and foreground/background events from a detector backend into numbered
 * Android messages for a service. A single shared instance picks a backend when it is created and
 * registers itself as all three of that backend's listeners. Messages sent before a service
 * messenger exists are queued, and setServiceMessenger later delivers the newest one.
 */
package com.solmetro.gd.detector;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solmetro.gd.bgconfig.ActivityBypassCheck;
import com.solmetro.gd.bgconfig.DefaultBackgroundConfig;
import com.solmetro.gd.activitybypass.FallbackDetectorBackend;
import com.solmetro.gd.utils.DetectorCallback;
import com.solmetro.gd.utils.MessageFactory;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.Iterator;
import java.util.LinkedList;

public final class BackgroundDetector
  implements AppStateListener, FocusListener, TransitionListener
{
  /**
   * Built only by the first getInstance call of either kind.
   */
  private static BackgroundDetector instance;
  private DetectorBackend backend;
  private Messenger serviceMessenger;
  private LinkedList<Message> pendingMessages = new LinkedList();
  private boolean callbackPending = true;
  
  public static synchronized BackgroundDetector getInstance()
  {
    if (instance == null)
    {
      instance = new BackgroundDetector();
      instance.initDetector(new DefaultBackgroundConfig());
    }
    return instance;
  }
  
  /**
   * The given check is used only if no instance exists yet; otherwise the existing detector, with
   * its original configuration, is returned.
   */
  public static synchronized BackgroundDetector getInstanceWithConfig(ActivityBypassCheck bypassCheck)
  {
    if (instance == null)
    {
      instance = new BackgroundDetector();
      instance.initDetector(bypassCheck);
    }
    return instance;
  }
  
  private BackgroundDetector()
  {
  }
  
  private void initDetector(ActivityBypassCheck bypassCheck)
  {
    backend = new PrimaryDetectorBackend();
    // A false result from the primary backend's initialize switches to the fallback backend, whose
    // own result is not checked.
    if (!backend.initialize(bypassCheck))
    {
      backend = new FallbackDetectorBackend();
      backend.initialize(bypassCheck);
    }
    backend.attach(this, this, this);
  }
  
  /**
   * Takes only the newest queued message. If it is not 1091 and an older 1091 follows the last
   * 1090, foreground entry is replayed first. The taken message is then sent after any such
   * replay, and never when it is 1094.
   */
  public final void setServiceMessenger(Messenger messenger)
  {
    // The messenger is set before the queue is read, so the replayed 1091 and the taken message
    // are sent directly instead of being queued again.
    serviceMessenger = messenger;
    Message message;
    synchronized(this) {
      if ((pendingMessages != null) && (pendingMessages.size() > 0)) {
        // Only the newest message is removed here; older ones stay queued until a later successful
        // 1091 or 1090 send clears them.
        message = pendingMessages.getLast();
        pendingMessages.removeLast();
      } else {
        message = null;
      }
    }
    if (message != null)
    {
      GTLog.log(16, "BgDetector", "setServiceMessenger " + message);
      if ((message.what != 1091) && hasForegroundPending()) {
        onForegroundEntering();
      }
      if (message.what != 1094) {
        sendMessage(message);
      }
    }
  }
  
  @Override
  public final void onForegroundEntering()
  {
    GTLog.log(16, "BgDetector", "onForegroundEntering");
    if (sendMessage(MessageFactory.createMessage(1091)))
    {      GTLog.log(16, "BgDetector", "onForegroundEntering sent");
      clearPendingMessages(); 
    }
  }
  
  @Override
  public final void onFocused()
  {
    GTLog.log(16, "BgDetector", "onFocused");
    sendMessage(MessageFactory.createMessage(1093));
  }
  
  @Override
  public final void onFocusLost()
  {
    GTLog.log(16, "BgDetector", "onFocusLost");
    sendMessage(MessageFactory.createMessage(1092));
  }
  
  @Override
  public final void onBackgroundEntering()
  {
    GTLog.log(16, "BgDetector", "onBackgroundEntering");
    if (sendMessage(MessageFactory.createMessage(1090))) {
      clearPendingMessages();
    }
  }
  
  @Override
  public final void onShutdown()
  {
    sendMessage(MessageFactory.createMessage(1094));
  }
  
  @Override
  public final void onStartup()
  {
    // A 1091 still waiting in the queue is sent first, so the service sees foreground entry before
    // 1095.
    if (hasForegroundPending()) {
      onForegroundEntering();
    }
    sendMessage(MessageFactory.createMessage(1095));
  }
  
  private synchronized void clearPendingMessages()
  {
    if ((pendingMessages != null) && (pendingMessages.size() > 0)) {
      pendingMessages.clear();
    }
  }
  
  /**
   * Scans from newest to oldest and reports whether a 1091 appears before any 1090. For a queue of
   * 1090, 1091, 1093 (oldest first), it skips 1093 and returns true; for 1091, 1092, 1090 it
   * returns false at once.
   */
  private synchronized boolean hasForegroundPending()
  {
    if (pendingMessages == null) {
      return false;
    }
    if (pendingMessages.size() == 0) {
      return false;
    }
    Iterator iterator = pendingMessages.descendingIterator();
    while (iterator.hasNext())
    {
      Message message = (Message)iterator.next();
      switch (message.what)
      {
      case 1091: 
        return true;
      case 1090: 
        return false;
      }
    }
    return false;
  }
  
  /**
   * Returns true only when the message went out directly. With no messenger it appends the message
   * to the queue and returns false, and a RemoteException is rethrown unchecked.
   */
  private boolean sendMessage(Message message)
  {
    if (serviceMessenger != null) {
      try
      {
        serviceMessenger.send(message);
        return true;
      }
      catch (RemoteException e)
      {
        throw new RuntimeException("BBDAppBackgroundDetector.sendMessageToServer: ", e);
      }
    }
    pendingMessages.add(message);
    return false;
  }
  
  public final void setCallback(DetectorCallback callback)
  {
    // Only the first callback is registered with the backend; later calls are ignored.
    if (callbackPending)
    {
      backend.registerCallback(callback);
      callbackPending = false;
    }
  }
  
  public final void dispatchMessage(Message message)
  {
    backend.dispatch(message);
  }
}
