/* Stand-in for ExoPlayer 2.9's HlsMediaSource: only the members this app calls
   (Factory(dataSourceFactory).createMediaSource(uri)); the player opens the playlist URI. */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class HlsMediaSource extends BaseMediaSource {

    private HlsMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {

        private final DefaultHttpDataSourceFactory dataSourceFactory;

        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
