// Stand-in for the video player library (not served by any registry): a player that decodes nothing but reads the
// whole stream it is given on a background thread, reporting buffering, then ready (or a source error) to its
// listeners on the main looper.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int windowIndex;
    private long position;
    private volatile Thread loader;

    /**
     * Only stores the flag, and listeners hear it with the next state report; the library tells
     * its listeners of the change through onPlayerStateChanged at once.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final MediaSource source, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            windowIndex = 0;
            position = 0;
        }
        loader = new Thread(new Runnable() {
            @Override
            public void run() {
                DataSource dataSource = source.getDataSourceFactory().createDataSource();
                try {
                    dataSource.open(new DataSpec(source.getUri()));
                    byte[] buffer = new byte[16384];
                    while (loader == Thread.currentThread() && dataSource.read(buffer, 0, buffer.length) != -1) {
                        // the stand-in only reads the stream through
                    }
                    dataSource.close();
                    // Ready comes only after the whole stream is read, and STATE_ENDED is never
                    // reported; the library reports ready once enough is buffered and ended when
                    // playback finishes.
                    report(STATE_READY, null);
                } catch (IOException e) {
                    report(STATE_IDLE, new ExoPlaybackException(e));
                }
            }
        }, "stand-in-player");
        report(STATE_BUFFERING, null);
        loader.start();
    }

    private void report(final int state, final ExoPlaybackException error) {
        final Thread current = loader;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loader != current) {
                    return;
                }
                for (EventListener listener : listeners) {
                    if (error != null) {
                        listener.onPlayerError(error);
                    }
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }

    /**
     * Only stores the window and position, and getCurrentPosition never advances, unlike the
     * library, where the position moves on as playback runs.
     */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.position = positionMs;
    }

    public long getCurrentPosition() {
        return position;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void release() {
        loader = null;
        listeners.clear();
    }
}
