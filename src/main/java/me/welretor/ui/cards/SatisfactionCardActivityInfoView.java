package me.welretor.ui.cards;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class SatisfactionCardActivityInfoView {
}
