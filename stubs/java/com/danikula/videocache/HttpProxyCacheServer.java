// Stand-in for AndroidVideoCache's caching proxy (not served here): the app only builds it, with its
// cache limits; no local proxy is started, so players stream from the source.
package com.danikula.videocache;

import android.content.Context;

public final class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
