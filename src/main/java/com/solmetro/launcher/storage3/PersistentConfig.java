/*
 * Wraps a JsonSettings loaded from a file and writes it back after changes. Reads go straight to
 * the wrapped settings. Each successful write cancels any save that has not yet started and
 * schedules a new one 300 ms later on a single background thread, so a quick burst of writes ends
 * in one file write holding the final state. The save takes its JSON snapshot under this object's
 * lock, which the write methods also hold. open falls back to a plain in-memory JsonSettings,
 * which is never saved, when the file cannot be read.
 */
package com.solmetro.launcher.storage3;

import com.solmetro.launcher.util.FileUtils2;
import com.solmetro.launcher.util.LauncherLog;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class PersistentConfig implements Settings2 {

    /**
     * A single thread, so two saves never run at the same time.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final PersistTask persistTask = new PersistTask();
    /**
     * Holds the most recently scheduled save so that the next write can cancel it.
     */
    private final AtomicReference<ScheduledFuture> pendingSave = new AtomicReference<>();

    private final String fileName;

    final Settings2 settings;

    public PersistentConfig(String fileName) throws IOException {
        // An IOException from reading the file propagates to the caller; open turns it into the
        // in-memory fallback.
        String data = FileUtils2.readFile(fileName);
        settings = new JsonSettings(data);
        this.fileName = fileName;
    }

    /**
     * Reached from the synchronized write methods, so the get, cancel and set steps are not
     * interleaved by another write.
     */
    private void scheduleSave() {
        if (pendingSave.get() != null) {
            // cancel(false) lets a save that is already running finish and only drops one that has
            // not started, e.g. two writes 100 ms apart give a single save about 300 ms after the
            // second.
            pendingSave.get().cancel(false);
        }
        pendingSave.set(executor.schedule(persistTask, 300, TimeUnit.MILLISECONDS));
    }

    public static Settings2 open(final String fileName) {
        try {
            return new PersistentConfig(fileName);
        } catch (IOException e) {
            LauncherLog.warnTagged(PersistentConfig.class, "LAUNCHER_LIB", "Failed to get access to config file, use in-memory storage");
            return new JsonSettings();
        }
    }

    @Override
    public float getFloat(String name, float defaultValue) {
        // Reads are not synchronized here; the wrapped JsonSettings locks itself.
        return settings.getFloat(name, defaultValue);
    }

    @Override
    public int getInt(String name, int defaultValue) {
        return settings.getInt(name, defaultValue);
    }

    @Override
    public long getLong(String name, long defaultValue) {
        return settings.getLong(name, defaultValue);
    }

    @Override
    public String toJson() {
        return settings.toJson();
    }

    @Override
    public String getString(String name, String defaultValue) {
        return settings.getString(name, defaultValue);
    }

    @Override
    public <V extends Serializable> HashMap<String, V> getMap(String key, Class<V> clazz) {
        return settings.getMap(key, clazz);
    }

    @Override
    public HashSet<Integer> getIntSet(String key) {
        return settings.getIntSet(key);
    }

    @Override
    public synchronized <T extends Serializable> boolean putValue(final String key, final T value) {

        return new WriteTask() {
            @Override
            protected boolean doWrite() {
                return settings.putValue(key, value);
            }
        }.execute();
    }

    @Override
    public synchronized boolean putCollection(final String key, final Collection set) {

        return new WriteTask() {
            @Override
            protected boolean doWrite() {
                return settings.putCollection(key, set);
            }
        }.execute();
    }

    @Override
    public synchronized <V extends Serializable> boolean putMap(final String key, final Map<String, V> map) {

        return new WriteTask() {
            @Override
            protected boolean doWrite() {
                return settings.putMap(key, map);
            }
        }.execute();
    }

    @Override
    public synchronized boolean putJsonObject(final String key, final JSONObject jsonObject) {

        return new WriteTask() {
            @Override
            protected boolean doWrite() {
                return settings.putJsonObject(key, jsonObject);
            }
        }.execute();
    }

    @Override
    public boolean getBoolean(String name, boolean defaultValue) {
        return settings.getBoolean(name, defaultValue);
    }

    @Override
    public JSONObject getJsonObject(String key) {
        return settings.getJsonObject(key);
    }

    @Override
    public synchronized boolean remove(final String key) {

        return new WriteTask() {
            @Override
            protected boolean doWrite() {
                return settings.remove(key);
            }
        }.execute();
    }

    private final class PersistTask implements Runnable {

        @Override
        public void run() {
            try {
                String json;
                // The lock is held only while serialising, so file I/O does not block writers; a
                // write that lands after this snapshot schedules its own save.
                synchronized (PersistentConfig.this) {
                    json = toJson();
                }
                FileUtils2.writeFile(fileName, json);
            } catch (IOException e) {
                LauncherLog.debugWithThrowable(PersistentConfig.class, "LAUNCHER_LIB", "Failed to persist data.", e);
            }
        }
    }

    /**
     * Applies one change to the wrapped settings and schedules a save only when the change reports
     * success, so a failed put never touches the file.
     */
    abstract class WriteTask implements Callable {

        abstract protected boolean doWrite();

        public Boolean execute() {
            boolean result = doWrite();
            if (result) {
                scheduleSave();
            }
            return result;
        }

        @Override
        public Object call() {
            return execute();
        }
    }
}
