package me.welretor.ui.channels;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class FollowRecommendationListAdapter {
}
