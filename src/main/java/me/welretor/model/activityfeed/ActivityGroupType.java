package me.welretor.model.activityfeed;

/**
 * Stored by ordinal: new constants go at the end.
 */
public enum ActivityGroupType {
    NONE,
    /**
     * Ordinal 1, after NONE at 0. Reordering changes what stored rows mean.
     */
    TARGET
}
