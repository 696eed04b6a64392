/* Stand-in for ExoPlayer 2.9's TrackSelectionArray: only what this app uses (the type, in a listener signature). */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
