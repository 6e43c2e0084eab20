/**
 * Stand-in for Firebase Remote Config: defaults come from an XML resource, and "fetched"
 * values from a local file named by the system property "remoteconfig.file" (no server here).
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final HashMap<String, String> defaults = new HashMap<String, String>();
    private final HashMap<String, String> active = new HashMap<String, String>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings argument is ignored in this stub, so a minimum fetch interval has no effect,
     * whereas Firebase Remote Config applies these settings to later fetches.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            defaults.putAll(parse(parser));
        } catch (Exception e) {
            return Tasks.forException(e);
        } finally {
            parser.close();
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("remoteconfig.file");
        if (file == null) {
            return Tasks.forException(new Exception("Remote config fetch failed: offline"));
        }
        Map<String, String> fetched;
        try {
            FileReader reader = new FileReader(file);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(reader);
                fetched = parse(parser);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return Tasks.forException(new Exception("Remote config fetch failed: offline (" + e.getMessage() + ")"));
        }
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(true);
    }

    /**
     * This stub always returns false and activates nothing, unlike Firebase, where activate makes
     * the last fetched values active, so here only fetchAndActivate changes the active values.
     */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        if (active.containsKey(key)) {
            return active.get(key);
        }
        if (defaults.containsKey(key)) {
            return defaults.get(key);
        }
        return "";
    }

    /** Reads {@code <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>}. */
    private HashMap<String, String> parse(XmlPullParser parser) throws Exception {
        HashMap<String, String> values = new HashMap<String, String>();
        String tag = null;
        String key = null;
        String value = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("entry".equals(tag)) {
                    key = null;
                    value = null;
                }
            } else if (event == XmlPullParser.TEXT) {
                if ("key".equals(tag)) {
                    key = parser.getText();
                } else if ("value".equals(tag)) {
                    value = parser.getText();
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName()) && key != null) {
                    values.put(key, value != null ? value : "");
                }
                tag = null;
            }
            event = parser.next();
        }
        return values;
    }
}
