/*
 * Retrofit client whose OkHttp calls share the persistent cookie jar from CookieHolder, with the
 * AnalyticsApi service created lazily for one host type.
 */
package app.core.analytics.net;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;

public final class CookieApiClient extends BaseRetrofitClient {

    public final Lazy apiLazy;

    public CookieApiClient(int type) {
        // The service is not built until getApi is first called, which then runs ApiInitializer.
        this.apiLazy = LazyKt.lazy(new ApiInitializer(type));
    }
    
    
    public final AnalyticsApi getApi() {
        return (AnalyticsApi) this.apiLazy.getValue();
    }


    @Override
    public void configureClient(OkHttpClient.Builder builder) {
        // Every client configured here uses the same static jar, so cookies are shared across
        // clients and kept in storage.
        builder.cookieJar(CookieHolder.instance.getCookieJar());
    }

    // Creates the API service on first access of the lazy value
    final class ApiInitializer extends Lambda<AnalyticsApi>
            implements Function0<AnalyticsApi> {
        private final int hostType;

        public ApiInitializer(int hostType) {
            super(0);
            this.hostType = hostType;
        }

        @Override
        public final AnalyticsApi invoke() {
            return CookieApiClient.this.createService(AnalyticsApi.class, hostType);
        }
    }
}
