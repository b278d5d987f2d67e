package me.welretor.ui.agenda;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class AgendaCursorAdapter {
}
