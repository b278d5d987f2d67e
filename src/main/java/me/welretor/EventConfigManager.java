/*
 * Reads the event settings JSON from assets into an EventConfig with the Gson parser from Utils.
 * getInstance builds a new manager on each call, so each call opens and parses the file again.
 */
package me.welretor;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import me.welretor.image.Utils;
import me.welretor.util.DDLog;

import org.apache.commons.io.IOUtils;

/**
 * The event this app is built for, read from the event_config.json settings file in assets.
 */
public class EventConfigManager {

    private static final String EVENT_CONFIG_FILE = "event_config.json";

    private final EventConfig mEventConfig;

    public static EventConfigManager getInstance(Context context) {
        return new EventConfigManager(context.getApplicationContext());
    }

    private EventConfigManager(Context context) {
        EventConfig config = new EventConfig();
        // If the file can't be opened or read, the error is logged and the empty EventConfig made
        // above is kept instead.
        try (InputStream is = context.getAssets().open(EVENT_CONFIG_FILE)) {
            config = Utils.createGsonParser().fromJson(IOUtils.toString(is, "UTF-8"), EventConfig.class);
        } catch (IOException e) {
            DDLog.e("Problems reading " + EVENT_CONFIG_FILE, e);
        }
        mEventConfig = config;
    }

    public EventConfig getEventConfig() {
        return mEventConfig;
    }

    public static class EventConfig {
        private String id;
        private String name;

        public String getName() {
            return name;
        }
    }
}
