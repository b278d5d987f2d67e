package me.welretor.ui.agenda.attendeescan;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class AttendeeScanActivity {
}
