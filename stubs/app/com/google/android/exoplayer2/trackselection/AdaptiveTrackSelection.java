/* Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection: only the members this app calls (Factory(bandwidthMeter)). */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {

        /** The stand-in selects no tracks, so the meter is not kept. */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
