/* Stand-in for ExoPlayer 2.9's DefaultRenderersFactory: only the members this app calls (the Context constructor). */
package com.google.android.exoplayer2;

import android.content.Context;

public final class DefaultRenderersFactory {

    /** The stand-in player renders nothing, so the context is not needed. */
    public DefaultRenderersFactory(Context context) {
    }
}
