package me.welretor.ui.dialog;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class CommentDialogFragment {
}
