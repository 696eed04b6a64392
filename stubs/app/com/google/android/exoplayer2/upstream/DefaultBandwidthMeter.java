/* Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter: only the members this app calls (the no-argument constructor). */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
