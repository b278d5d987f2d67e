package me.welretor.ui;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class CheckinCommentsFragment {
}
