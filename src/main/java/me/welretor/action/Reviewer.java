package me.welretor.action;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class Reviewer {
}
