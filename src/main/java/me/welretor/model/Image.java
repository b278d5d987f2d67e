/*
 * An image known by its URL, with helpers that turn image lists into JSON and back using the
 * caller's Gson.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Image extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    public static List<Image> createImageList(String json, Gson gson) {
        // The TypeToken keeps List<Image> at run time, so each element becomes an Image; a JSON
        // null gives a null list.
        return gson.fromJson(json, new TypeToken<List<Image>>() {}.getType());
    }

    public static String createImageListJson(List<Image> images, Gson gson) {
        return gson.toJson(images);
    }
}
