package me.welretor.ui.user.profilev2;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class ProfileHeroShotView {
}
