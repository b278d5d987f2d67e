/*
 * A like on a check-in, holding the id of the user who liked it, with JSON list helpers that use
 * the caller's Gson.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LikeCheckIn extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String userId;

    public static List<LikeCheckIn> createLikeList(String json, Gson gson) {
        // The TypeToken keeps the element type, so each array entry is built as a LikeCheckIn
        // rather than a map.
        return gson.fromJson(json, new TypeToken<List<LikeCheckIn>>() {}.getType());
    }

    public static String createLikeListJson(List<LikeCheckIn> likes, Gson gson) {
        return gson.toJson(likes);
    }
}
