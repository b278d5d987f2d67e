package me.welretor.ui.agenda;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class NestedAgendaAdapter {
}
