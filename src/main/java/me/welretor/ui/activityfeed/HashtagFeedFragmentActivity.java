package me.welretor.ui.activityfeed;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class HashtagFeedFragmentActivity {
}
