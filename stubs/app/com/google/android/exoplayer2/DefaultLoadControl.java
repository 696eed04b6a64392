/* Stand-in for ExoPlayer 2.9's DefaultLoadControl: only the members this app calls (the no-argument constructor). */
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
