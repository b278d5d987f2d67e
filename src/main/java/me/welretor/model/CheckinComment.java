/*
 * A comment on a check-in, holding the author's user id and the text, with helpers that turn
 * comment lists into JSON and back using the caller's Gson.
 */
package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CheckinComment extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String comment;

    public static List<CheckinComment> createCommentList(String json, Gson gson) {
        // The TypeToken subclass carries List<CheckinComment>, so each element is built as a
        // CheckinComment; a JSON null gives a null list.
        return gson.fromJson(json, new TypeToken<List<CheckinComment>>() {}.getType());
    }

    public static String createCommentListJson(List<CheckinComment> comments, Gson gson) {
        return gson.toJson(comments);
    }
}
