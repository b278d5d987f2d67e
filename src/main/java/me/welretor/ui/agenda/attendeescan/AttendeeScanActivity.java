package me.welretor.ui.agenda.attendeescan;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class AttendeeScanActivity {
}
