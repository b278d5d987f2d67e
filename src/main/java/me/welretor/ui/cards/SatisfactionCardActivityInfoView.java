package me.welretor.ui.cards;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class SatisfactionCardActivityInfoView {
}
