package me.welretor.views.activityfeed;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class FollowingActivityInfoView {
}
