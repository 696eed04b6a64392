/* Stand-in for ExoPlayer 2.9's DefaultTrackSelector: only the members this app calls (the constructor taking an
   adaptive track selection factory). */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
