package me.welretor.ui.exhibitor.details;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class SendMessageFragment {
}
