package me.welretor.ui.speaker.details;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class SpeakerDetailsFragment {
}
