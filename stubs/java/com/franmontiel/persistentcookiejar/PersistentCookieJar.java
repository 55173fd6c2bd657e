// Stand-in for PersistentCookieJar (com.franmontiel:PersistentCookieJar, not served here): an OkHttp
// cookie jar holding cookies in memory and keeping the persistent ones in SharedPreferences.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The library's jar is a ClearableCookieJar with clear and clearSession; this stub has only the
 * two CookieJar methods.
 */
public final class PersistentCookieJar implements CookieJar {
    private final SetCookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        List<Cookie> persistent = new ArrayList<>();
        for (Cookie c : cookies) {
            if (c.persistent()) persistent.add(c);
        }
        persistor.saveAll(persistent);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> valid = new ArrayList<>();
        for (Cookie c : cache.all()) {
            if (c.expiresAt() < System.currentTimeMillis()) {
                cache.remove(c);
                persistor.remove(c);
            } else if (c.matches(url)) {
                valid.add(c);
            }
        }
        return valid;
    }
}
