package me.welretor.ui;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class ItemInfoFragment {
}
