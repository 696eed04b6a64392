/* Stand-in for ExoPlayer 2.9's ExoPlayerFactory: only the members this app calls (newSimpleInstance with a renderers
   factory, a track selector and a load control). */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** Call on the main thread; the player's listeners are called on the main looper. */
    public static SimpleExoPlayer newSimpleInstance(
            DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector,
            DefaultLoadControl loadControl) {
        return new SimpleExoPlayer();
    }
}
