/*
 * An offer with a title and a URL, with helpers that turn offer lists into JSON and back using the
 * caller's Gson.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TargetedOffer extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String title;
    private String url;

    public static List<TargetedOffer> createTargetedOfferList(String json, Gson gson) {
        // The anonymous TypeToken keeps List<TargetedOffer> at run time, so Gson builds each
        // element as a TargetedOffer; a JSON null gives null.
        return gson.fromJson(json, new TypeToken<List<TargetedOffer>>() {}.getType());
    }

    public static String createTargetedOfferListJson(List<TargetedOffer> offers, Gson gson) {
        return gson.toJson(offers);
    }
}
