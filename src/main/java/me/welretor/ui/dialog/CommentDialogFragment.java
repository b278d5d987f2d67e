package me.welretor.ui.dialog;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class CommentDialogFragment {
}
