/* Stand-in for ExoPlayer 2.9's MediaSource interface: only what this app uses (the type passed to prepare). */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
