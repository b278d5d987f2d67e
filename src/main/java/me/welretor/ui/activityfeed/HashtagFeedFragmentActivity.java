package me.welretor.ui.activityfeed;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class HashtagFeedFragmentActivity {
}
