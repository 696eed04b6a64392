/* Stand-in for ExoPlayer 2.9's ExoPlaybackException: only the members this app calls (type, the TYPE_ constants, the
   three cause getters), plus the factory the stand-in player uses for source failures. */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    /** The media could not be loaded (network, HTTP status, bad URL). */
    public static final int TYPE_SOURCE = 0;
    /** A renderer failed. */
    public static final int TYPE_RENDERER = 1;
    /** A bug or other unexpected runtime failure. */
    public static final int TYPE_UNEXPECTED = 2;

    /** One of the TYPE_ constants; it tells which getter holds the cause. */
    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /** @throws IllegalStateException if type is not TYPE_SOURCE. */
    public IOException getSourceException() {
        checkType(TYPE_SOURCE);
        return (IOException) getCause();
    }

    /** @throws IllegalStateException if type is not TYPE_RENDERER. */
    public Exception getRendererException() {
        checkType(TYPE_RENDERER);
        return (Exception) getCause();
    }

    /** @throws IllegalStateException if type is not TYPE_UNEXPECTED. */
    public RuntimeException getUnexpectedException() {
        checkType(TYPE_UNEXPECTED);
        return (RuntimeException) getCause();
    }

    private void checkType(int expected) {
        if (type != expected) {
            throw new IllegalStateException("Exception type is " + type + ", not " + expected);
        }
    }
}
