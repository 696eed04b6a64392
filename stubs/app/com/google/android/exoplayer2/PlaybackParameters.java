/* Stand-in for ExoPlayer 2.9's PlaybackParameters: only the members this app uses (the type, in a listener signature). */
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
