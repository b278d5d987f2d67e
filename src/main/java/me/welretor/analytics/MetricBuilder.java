package me.welretor.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds one analytics metric (type, identifier, metadata) and records it with track().
 */
public class MetricBuilder {

    public static final String TAG = "Metric";

    private String mMetricType;
    private String mIdentifier;
    /**
     * LinkedHashMap logs metadata in the order it was added. Adding a key again replaces its value
     * and keeps its first position.
     */
    private final Map<String, Object> mMetadata = new LinkedHashMap<>();

    public static MetricBuilder create() {
        return new MetricBuilder();
    }

    public MetricBuilder setMetricType(String metricType) {
        mMetricType = metricType;
        return this;
    }

    public MetricBuilder setIdentifier(String identifier) {
        mIdentifier = identifier;
        return this;
    }

    public MetricBuilder addMetadata(String key, Object value) {
        mMetadata.put(key, value);
        return this;
    }

    /**
     * Records the metric as one log line: type, identifier and metadata.
     */
    public void track() {
        // Fields that were never set print as "null".
        Log.i(TAG, mMetricType + " " + mIdentifier + " " + mMetadata);
    }
}
