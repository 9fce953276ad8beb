// Stand-in for the container library's NativeExecutionHandler (its real code is not part of this app).
package com.solmetro.gd.ndkproxy;

public class NativeExecutionHandler {
    public static Object nativeLockApi;
    public static Object nativeLock;
}
