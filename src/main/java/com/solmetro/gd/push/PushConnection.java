package com.solmetro.gd.push;

import android.util.Log;

import com.solmetro.gd.ndkproxy.push.PushConnectionImpl;

/**
 * Controller of the state of the connection to the server.
 *
 * Use {@link #connect()} and {@link #disconnect()} methods
 * to establish or close the connection.
 * To get notified about the status of the connection
 * implement the {@link PushConnectionListener} interface and pass it via {@link #setListener(PushConnectionListener)} method.
 */
@Deprecated
public class PushConnection
{
  /**
   * Assigned once in the private constructor. Every public method calls it without a null check.
   */
  private PushConnectionImpl impl = null;

  private static PushConnection instance = null;

  /**
   * @return - true if there's an established connection to the server, false otherwise.
   */
  public boolean isConnected()
  {
    // Reports the state held by the shared PushConnectionImpl, which this wrapper does not track
    // itself.
    return impl.isConnected();
  }

  /**
   * Sets the {@link PushConnectionListener} instance that will handle
   * state-related events of the connection (Connected, Disconnected etc).
   *
   * @param listener
   *            an instance of your class that implements the {@link PushConnectionListener} interface
   */
  public void setListener(PushConnectionListener listener)
  {
    impl.setListener(listener);
  }

  /**
   * Initiates the connection to the server.
   * Logs a deprecation warning before delegating to the implementation.
   */
  @Deprecated
  public void connect()
  {
    Log.w("GD", "Usage of Deprecated GD SDK API, this API will be removed in a future release");
    impl.connect();
  }

  /**
   * Instructs the library to terminate the connection to the server.
   * Logs a deprecation warning before delegating to the implementation.
   */
  @Deprecated
  public void disconnect()
  {
    Log.w("GD", "Usage of Deprecated GD SDK API, this API will be removed in a future release");
    impl.disconnect();
  }

  /**
   * Synchronized so that concurrent first calls create only one wrapper. The instance is never
   * cleared.
   */
  public static synchronized PushConnection getInstance()
  {
    if (instance == null)
    {
      instance = new PushConnection();
    }
    return instance;
  }

  private PushConnection()
  {
    impl = PushConnectionImpl.getInstance();
  }
}
