/*
 * Abstract Android FileObserver whose instances each get a native peer. Both constructors call the
 * superclass, then init to create the peer under the shared native lock, then store a soft
 * reference and a secure path for subclasses. finish tears the peer down under the same lock and
 * only logs failures.
 */
package com.solmetro.gd.ndkproxy.file;

import android.annotation.TargetApi;
import android.os.FileObserver;

import com.solmetro.gd.error.GDError;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.ndkproxy.NativeExecutionHandler;

import java.io.File;
import java.lang.ref.SoftReference;

abstract public class FileObserverListener extends FileObserver {

    private native void finishNative();
    private native void ndkInit();

    public native String NDK_decryptPartialPath(String encPath);

    protected SoftReference<Object> reference;
    protected String securePath;

    private void finish() {

        GDLog.DBGPRINTF(16, "FileObserverListener::finish() IN\n");

        try {

            // Native calls are serialised through this lock, which other native proxies share.
            synchronized (NativeExecutionHandler.nativeLockApi) {
                this.finishNative();
            }

        } catch (Exception e) {
            GDLog.DBGPRINTF(12, "FileObserverListener::finish(): ", e);
        }
        GDLog.DBGPRINTF(16, "FileObserverListener::finish(): peer deinitialized\n");
    }

    private void init() {

        try {

            synchronized (NativeExecutionHandler.nativeLockApi) {
                this.ndkInit();
            }

        } catch (GDError e) {
            GDLog.DBGPRINTF(12, "FileObserverListener::init(): Cannot initialize C++ peer (authorize not called)", e);
            // GDError is rethrown so the constructor fails; any other Throwable is only logged and
            // construction continues.
            throw e;
        } catch (Throwable e) {
            GDLog.DBGPRINTF(12, "FileObserverListener::init(): Cannot initialize C++ peer", e);
        }

        GDLog.DBGPRINTF(16, "FileObserverListener::init(): peer initialized\n");
    }

    /**
     * The File-based FileObserver constructor exists only from API 29.
     */
    @TargetApi(29)
    public FileObserverListener(File file, int mask, SoftReference<Object> reference, String securePath) {

        super(file, mask);
        init();
        this.reference = reference;
        this.securePath = securePath;
    }

    public FileObserverListener(String path, int mask, SoftReference<Object> reference, String securePath) {

        super(path, mask);
        init();
        this.reference = reference;
        this.securePath = securePath;
    }
}
