// Stand-in for the Umeng analytics SDK (a remote service that is not rebuilt here): it keeps the
// event ids the app reports, in order, instead of sending them.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MobclickAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    /** The event ids reported so far. */
    public static List<String> reportedEvents() {
        return new ArrayList<>(events);
    }
}
