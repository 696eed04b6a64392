/* Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory: only the members this app calls (the two constructors and
   getDefaultRequestProperties().set(map)), plus getUserAgent() and RequestProperties.snapshot(), which the stand-in
   player reads when it opens a source. */
package com.google.android.exoplayer2.upstream;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DefaultHttpDataSourceFactory {

    private final String userAgent;
    private final RequestProperties defaultRequestProperties = new RequestProperties();

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    /** The listener would be told about transfers; the stand-in reports none, so it is not kept. */
    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this(userAgent);
    }

    /** Sent as the User-Agent header. */
    public String getUserAgent() {
        return userAgent;
    }

    /** Headers sent with every request made through this factory. */
    public RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }

    /** A thread-safe set of request headers. */
    public static final class RequestProperties {

        private final Map<String, String> properties = new HashMap<>();

        /**
         * Replaces all headers with the given ones. Entries whose value is null are kept here but not sent. A Kotlin
         * MutableMap<String, String?> is accepted, since the Java value type is seen from Kotlin as String!.
         */
        public synchronized void set(Map<String, String> newProperties) {
            properties.clear();
            properties.putAll(newProperties);
        }

        /** A copy of the current headers. */
        public synchronized Map<String, String> snapshot() {
            return Collections.unmodifiableMap(new HashMap<>(properties));
        }
    }
}
