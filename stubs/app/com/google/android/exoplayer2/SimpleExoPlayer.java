/* Stand-in for ExoPlayer 2.9's SimpleExoPlayer: only the members this app calls (playWhenReady, seekTo, addListener,
   prepare, currentPosition, currentWindowIndex, release). It renders nothing. prepare() reports STATE_BUFFERING, then
   opens the source's URI on a background thread with a GET carrying the factory's user agent and default request
   properties; a 2xx answer gives STATE_READY, anything else (or an IOException) gives onPlayerError with a TYPE_SOURCE
   ExoPlaybackException and then STATE_IDLE. Use it from the main thread; listeners are called on the main looper. */
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    private static final int TIMEOUT_MS = 8000;
    /** At most this much of the body is read to check that the media answers. */
    private static final int PROBE_BYTES = 64 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** A set, so adding the same listener again (as a refresh does) does not double its callbacks. */
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    /** Position at readySinceMs; it advances from then on only while READY and playWhenReady. */
    private long basePositionMs;
    private long readySinceMs = SystemClock.elapsedRealtime();
    /** Bumped by every prepare() and by release(), so late results of an older prepare() are dropped. */
    private int generation;
    private boolean released;
    private Loader loader;

    SimpleExoPlayer() {
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePositionMs = getCurrentPosition();
        readySinceMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        basePositionMs = Math.max(0, positionMs);
        readySinceMs = SystemClock.elapsedRealtime();
    }

    public void addListener(Player.EventListener listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    /**
     * Starts opening the source. resetPosition true starts again from position 0 of window 0; resetState has nothing
     * to reset in this stand-in.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        final int gen = ++generation;
        cancelLoader();
        if (resetPosition) {
            windowIndex = 0;
            basePositionMs = 0;
        } else {
            basePositionMs = getCurrentPosition();
        }
        readySinceMs = SystemClock.elapsedRealtime();
        playbackState = STATE_BUFFERING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCurrent(gen)) {
                    notifyState();
                }
            }
        });

        if (!(mediaSource instanceof BaseMediaSource) || ((BaseMediaSource) mediaSource).getUri() == null) {
            deliverResult(gen, new IOException("Unsupported media source: " + mediaSource));
            return;
        }
        BaseMediaSource source = (BaseMediaSource) mediaSource;
        DefaultHttpDataSourceFactory factory = source.getDataSourceFactory();
        String userAgent = factory == null ? null : factory.getUserAgent();
        Map<String, String> headers = factory == null
                ? Collections.<String, String>emptyMap()
                : factory.getDefaultRequestProperties().snapshot();
        loader = new Loader(gen, source.getUri(), userAgent, headers);
        Thread thread = new Thread(loader, "SimpleExoPlayer:Loader");
        thread.setDaemon(true);
        thread.start();
    }

    /** Elapsed playing time since READY, counted from the last seek or prepare. */
    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            return basePositionMs + (SystemClock.elapsedRealtime() - readySinceMs);
        }
        return basePositionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** Stops loading; no listener is called after this. */
    public void release() {
        released = true;
        generation++;
        cancelLoader();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private boolean isCurrent(int gen) {
        return !released && gen == generation;
    }

    private void cancelLoader() {
        if (loader != null) {
            loader.cancel();
            loader = null;
        }
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** Posts the outcome of opening the source; failure null means success. Called from any thread. */
    private void deliverResult(final int gen, final IOException failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(gen)) {
                    return;
                }
                loader = null;
                if (failure == null) {
                    playbackState = STATE_READY;
                    readySinceMs = SystemClock.elapsedRealtime();
                    notifyState();
                    return;
                }
                playbackState = STATE_IDLE;
                ExoPlaybackException error = ExoPlaybackException.createForSource(failure);
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerError(error);
                }
                // A listener may have released or prepared the player again.
                if (isCurrent(gen)) {
                    notifyState();
                }
            }
        });
    }

    /** Opens one URI on a background thread and reports the outcome. */
    private final class Loader implements Runnable {

        private final int gen;
        private final Uri uri;
        private final String userAgent;
        private final Map<String, String> headers;
        private volatile boolean canceled;
        private volatile URLConnection connection;

        Loader(int gen, Uri uri, String userAgent, Map<String, String> headers) {
            this.gen = gen;
            this.uri = uri;
            this.userAgent = userAgent;
            this.headers = headers;
        }

        void cancel() {
            canceled = true;
            URLConnection c = connection;
            if (c instanceof HttpURLConnection) {
                ((HttpURLConnection) c).disconnect();
            }
        }

        @Override
        public void run() {
            IOException failure = open();
            if (!canceled) {
                deliverResult(gen, failure);
            }
        }

        /** Returns null when the URI answered, else what failed. */
        private IOException open() {
            String url = uri.toString();
            URLConnection c = null;
            try {
                c = new URL(url).openConnection();
                connection = c;
                if (canceled) {
                    return new IOException("Canceled: " + url);
                }
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                if (userAgent != null) {
                    c.setRequestProperty("User-Agent", userAgent);
                }
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        c.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (c instanceof HttpURLConnection) {
                    HttpURLConnection http = (HttpURLConnection) c;
                    http.setRequestMethod("GET");
                    int status = http.getResponseCode();
                    if (status < 200 || status > 299) {
                        return new IOException("HTTP " + status + " for " + url);
                    }
                }
                InputStream in = c.getInputStream();
                try {
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    int n;
                    while (total < PROBE_BYTES && !canceled && (n = in.read(buffer)) != -1) {
                        total += n;
                    }
                } finally {
                    in.close();
                }
                return null;
            } catch (IOException | RuntimeException e) {
                // RuntimeException: for example a malformed header value rejected by setRequestProperty.
                return new IOException("Could not open " + url + ": " + e, e);
            } finally {
                if (c instanceof HttpURLConnection) {
                    ((HttpURLConnection) c).disconnect();
                }
            }
        }
    }
}
