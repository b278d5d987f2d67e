package me.welretor.ui.map;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class LocationFocusView {
}
