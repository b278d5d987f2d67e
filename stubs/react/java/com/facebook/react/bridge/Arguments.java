/*
 * Stand-in for React Native (stubs/react): no JavaScript engine can run in this JVM, so this class
 * keeps only the members the app calls, doing their Java-side work.
 */
package com.facebook.react.bridge;

public class Arguments {

    private Arguments() {
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    static Object toJavaValue(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }
}
