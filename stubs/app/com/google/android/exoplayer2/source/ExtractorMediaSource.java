/* Stand-in for ExoPlayer 2.9's ExtractorMediaSource (progressive files such as mp3/mp4): only the members this app
   calls (Factory(dataSourceFactory).createMediaSource(uri)). */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class ExtractorMediaSource extends BaseMediaSource {

    private ExtractorMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {

        private final DefaultHttpDataSourceFactory dataSourceFactory;

        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }
    }
}
