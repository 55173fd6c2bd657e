// Stand-in for the analytics SDK (the ThinkingData SDK, cn.thinkingdata.android): one
// instance per app id; it records each tracked event (name, properties and the super properties
// at that moment) instead of sending it.
package cn.thinkingdata.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ThinkingAnalyticsSDK {
    public enum AutoTrackEventType { APP_START, APP_END }

    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    public static boolean trackLog;

    public final JSONObject superProperties = new JSONObject();
    /** Tracked events, oldest first: {"event": name, "properties": {...}, "superProperties": {...}}. */
    public final List<JSONObject> tracked = Collections.synchronizedList(new ArrayList<>());
    public final List<AutoTrackEventType> autoTrack = new ArrayList<>();

    private ThinkingAnalyticsSDK() {
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            INSTANCES.put(config.appId, sdk);
        }
        return sdk;
    }

    /**
     * This only stores the flag and nothing is logged, unlike the SDK, where the flag turns on its
     * log output.
     */
    public static void enableTrackLog(boolean enable) {
        trackLog = enable;
    }

    /**
     * This only records the types and tracks no app start or end events, unlike the SDK, which
     * then tracks them itself.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack.addAll(types);
    }

    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject supers;
            synchronized (superProperties) {
                supers = new JSONObject(superProperties.toString());
            }
            tracked.add(new JSONObject().put("event", eventName)
                    .put("properties", new JSONObject(properties.toString())).put("superProperties", supers));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setSuperProperties(JSONObject properties) {
        synchronized (superProperties) {
            for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                try {
                    superProperties.put(key, properties.get(key));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }
}
