package me.welretor.ui.user.profilev2;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class ProfileV2Fragment {
}
