package me.welretor.ui.speaker.details;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class SpeakerDetailsFragment {
}
