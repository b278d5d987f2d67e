package me.welretor.ui.exhibitor.details;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class ExhibitorDetailsFragment {
}
