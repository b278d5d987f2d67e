/*
 * Converts a JSON array of MetadataTag objects to a List and back, using a Gson the caller
 * supplies.
 */
package me.welretor.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.model.activityfeed.MetadataTag;

public class MetadataTagListHelper {

    private MetadataTagListHelper() {
    }

    public static List<MetadataTag> createMetadataTagList(String json, Gson gson) {
        // The anonymous TypeToken subclass keeps the generic List<MetadataTag> type, which erasure
        // would otherwise lose.
        return gson.fromJson(json, new TypeToken<List<MetadataTag>>() {}.getType());
    }

    public static String createMetadataTagListJson(List<MetadataTag> tags, Gson gson) {
        return gson.toJson(tags);
    }
}
