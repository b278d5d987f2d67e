package me.welretor.util;

public class LogUtils {

    /**
     * Log tags are limited to 23 characters on older Android versions.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String getTag(Class<?> cls) {
        String name = cls.getSimpleName();
        // Example: a 30-character class name keeps only its first 23 characters.
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }
}
