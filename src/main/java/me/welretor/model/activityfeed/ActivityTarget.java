/*
 * The thing an activity acts on. Gson creates it empty and fills its fields; the cursor
 * constructor fills it from an activity row's target_* columns. Either way, it is then read only
 * through its getters.
 */
package me.welretor.model.activityfeed;

import android.database.Cursor;

import java.io.Serializable;

/**
 * What an activity was done to, such as the session checked in to.
 */
public class ActivityTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The target's own id, read from target_id, as distinct from the activity's id.
     */
    private String id;
    private String name;
    private String description;
    private String imageUrl;
    private String dataType;
    private String fact;
    private String factType;
    private String itemType;

    /**
     * Gson uses this no-argument constructor to create an empty target before setting its fields.
     */
    public ActivityTarget() {
    }

    /**
     * Reads the target_* columns of an activity row by name.
     */
    public ActivityTarget(Cursor cursor) {
        // Columns are looked up by name, so the column order of the activity table does not matter
        // here. getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection
        // lacks any of the eight columns. The cursor must already sit on a row, and a NULL column
        // gives a null field.
        id = cursor.getString(cursor.getColumnIndexOrThrow("target_id"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("target_name"));
        description = cursor.getString(cursor.getColumnIndexOrThrow("target_description"));
        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("target_image_url"));
        dataType = cursor.getString(cursor.getColumnIndexOrThrow("target_data_type"));
        fact = cursor.getString(cursor.getColumnIndexOrThrow("target_fact"));
        factType = cursor.getString(cursor.getColumnIndexOrThrow("target_fact_type"));
        itemType = cursor.getString(cursor.getColumnIndexOrThrow("target_item_type"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDataType() {
        return dataType;
    }

    public String getFact() {
        return fact;
    }

    public String getFactType() {
        return factType;
    }

    public String getItemType() {
        return itemType;
    }
}
