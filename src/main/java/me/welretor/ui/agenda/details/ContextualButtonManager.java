package me.welretor.ui.agenda.details;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class ContextualButtonManager {
}
