package me.welretor.model;

import android.content.ContentProviderOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Common part of the models the API sends: an id, when it was last updated, and whether the server
 * disabled (removed) it.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected Date updated;
    /**
     * Private with no setter, so only deserialization fills it in.
     */
    private boolean disabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * The operations that store this model through the app's content provider; a model with no
     * table of its own has none.
     */
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        // A new empty list on every call, so callers may add to it.
        return new ArrayList<>();
    }
}
