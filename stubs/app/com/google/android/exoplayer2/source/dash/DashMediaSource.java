/* Stand-in for ExoPlayer 2.9's DashMediaSource: only the members this app calls
   (Factory(chunkSourceFactory, manifestDataSourceFactory).createMediaSource(uri)); the player opens the manifest URI
   with the manifest factory. */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class DashMediaSource extends BaseMediaSource {

    private DashMediaSource(Uri uri, DefaultHttpDataSourceFactory manifestDataSourceFactory) {
        super(uri, manifestDataSourceFactory);
    }

    public static final class Factory {

        private final DefaultHttpDataSourceFactory manifestDataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory,
                DefaultHttpDataSourceFactory manifestDataSourceFactory) {
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(uri, manifestDataSourceFactory);
        }
    }
}
