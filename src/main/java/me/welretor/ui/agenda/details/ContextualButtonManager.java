package me.welretor.ui.agenda.details;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class ContextualButtonManager {
}
