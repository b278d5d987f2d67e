package me.welretor.ui.notes;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class NoteCard {
}
