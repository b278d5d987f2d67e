package me.welretor.ui.exhibitor.boothstaff;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class BoothStaffListFragment {
}
