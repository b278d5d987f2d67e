package me.welretor.views.activityfeed;

/**
 * Posted when the stored items of one activity group have changed.
 */
public class ActivityGroupModifiedEvent {

    /**
     * Set once in the constructor, so every subscriber sees the same id.
     */
    private final String mActivityGroupId;

    public ActivityGroupModifiedEvent(String activityGroupId) {
        mActivityGroupId = activityGroupId;
    }

    public String getActivityGroupId() {
        return mActivityGroupId;
    }
}
