package me.welretor.ui.image;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class GalleryImageFragment {
}
