package me.welretor.ui.notes;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class NoteCard {
}
