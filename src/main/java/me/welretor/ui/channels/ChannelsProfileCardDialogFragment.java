package me.welretor.ui.channels;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class ChannelsProfileCardDialogFragment {
}
