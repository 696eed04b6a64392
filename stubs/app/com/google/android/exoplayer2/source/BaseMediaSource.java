/* Stand-in for ExoPlayer 2.9's BaseMediaSource: the common type of this app's media sources. It holds the URI and the
   data source factory a source was made with, which is what the stand-in player opens. */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public abstract class BaseMediaSource implements MediaSource {

    private final Uri uri;
    private final DefaultHttpDataSourceFactory dataSourceFactory;

    protected BaseMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** The media (or manifest/playlist) URI. */
    public final Uri getUri() {
        return uri;
    }

    /** The factory whose user agent and default request properties go with requests for getUri(). */
    public final DefaultHttpDataSourceFactory getDataSourceFactory() {
        return dataSourceFactory;
    }
}
