package me.welretor.views.activityfeed;

import java.util.Date;

/**
 * Posted when the activity item cursor has new data; a null date means everything was reloaded.
 */
public class ActivityItemCursorDataChangedEvent {

    private final Date mModifiedBefore;

    public ActivityItemCursorDataChangedEvent(Date modifiedBefore) {
        mModifiedBefore = modifiedBefore;
    }

    /**
     * Check for null, which means a full reload, before comparing dates.
     */
    public Date getModifiedBefore() {
        return mModifiedBefore;
    }
}
