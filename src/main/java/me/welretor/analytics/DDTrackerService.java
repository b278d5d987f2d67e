package me.welretor.analytics;

/**
 * Listed in NetworkModule's injects; nothing else in this build uses it.
 */
public class DDTrackerService {
}
