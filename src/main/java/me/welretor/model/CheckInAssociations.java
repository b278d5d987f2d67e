/*
 * Converts between a JSON array and a list of CheckInAssociation with the caller's Gson, one
 * method for each direction.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CheckInAssociations {

    private CheckInAssociations() {
    }

    public static List<CheckInAssociation> createLikeList(String json, Gson gson) {
        // The anonymous TypeToken keeps the element type at run time, so Gson builds
        // CheckInAssociation objects rather than maps.
        return gson.fromJson(json, new TypeToken<List<CheckInAssociation>>() {}.getType());
    }

    public static String createCheckinAssociationListJson(List<CheckInAssociation> associations, Gson gson) {
        return gson.toJson(associations);
    }
}
