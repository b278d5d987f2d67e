package me.welretor.ui.exhibitor.boothstaff;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class BoothStaffListFragment {
}
