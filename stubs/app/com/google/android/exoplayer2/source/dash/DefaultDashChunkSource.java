/* Stand-in for ExoPlayer 2.9's DefaultDashChunkSource: only the members this app calls (Factory(dataSourceFactory)). */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    public static final class Factory {

        /** The stand-in player fetches no segments, only the manifest, so this factory is not kept. */
        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
        }
    }
}
