package me.welretor.ui.image;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class GalleryImageFragment {
}
