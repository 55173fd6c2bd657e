/*
 * Holds one process-wide persistent cookie jar backed by SharedPreferences, created when the class
 * loads.
 */
package app.core.analytics.net;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.talrevo.base.ybase.YBastApp;

public final class CookieHolder {
    public static final CookieHolder instance;
    public final static SharedPrefsCookiePersistor cookiePersistor;
    public final static PersistentCookieJar cookieJar;

    static {
        instance = new CookieHolder();
        // The persistor is created first because the jar takes it; it reads YBastApp.yApp at that
        // moment.
        cookiePersistor = new SharedPrefsCookiePersistor(YBastApp.yApp);
        cookieJar = new PersistentCookieJar(new SetCookieCache(), cookiePersistor);

    }

    public final PersistentCookieJar getCookieJar() {
        return CookieHolder.cookieJar;
    }
}
