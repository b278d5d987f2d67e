package me.welretor.action;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class Reviewer {
}
