/* Stand-in for ExoPlayer 2.9's TrackGroupArray: only what this app uses (the type, in a listener signature). */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
