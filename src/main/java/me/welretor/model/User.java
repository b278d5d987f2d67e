/*
 * A person known to the app: names, image and Facebook id on top of BaseModel's id and update
 * time, with a mapping onto the user table's columns.
 */
package me.welretor.model;

import android.content.ContentValues;

public class User extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String imageUrl;
    private String facebookUserId;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    /**
     * The row of the user table.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The keys are the user table's column names. The model id goes into user_id, not _id,
        // which the database assigns itself. Null names or URLs are still put, so they write NULL
        // over stored values.
        cv.put("user_id", getId());
        cv.put("first_name", firstName);
        cv.put("last_name", lastName);
        cv.put("image_url", imageUrl);
        cv.put("facebook_user_id", facebookUserId);
        // updated is left out when unknown rather than put as null. An update with these values
        // then keeps the row's old time, while an insert leaves the column NULL.
        if (updated != null) {
            cv.put("updated", updated.getTime());
        }
        return cv;
    }
}
