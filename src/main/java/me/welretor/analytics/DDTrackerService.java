package me.welretor.analytics;

/**
 * Listed in NetworkModule's injects; no job of this build uses it.
 */
public class DDTrackerService {
}
