package me.welretor.model.activityfeed;

import java.io.Serializable;

/**
 * Where an activity happened, such as the session a check-in was made at.
 */
public class ActivityContext implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No setters or getters are declared, so only deserialization fills these.
     */
    private String itemId;
    private String itemName;
}
