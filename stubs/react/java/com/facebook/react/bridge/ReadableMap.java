/*
 * Stand-in for React Native (stubs/react): no JavaScript engine can run in this JVM, so this class
 * keeps only the members the app calls, doing their Java-side work.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    /** The values, with nested maps as HashMaps and nested arrays as ArrayLists. */
    HashMap<String, Object> toHashMap();
}
