package me.welretor.ui.map;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class LocationFocusView {
}
