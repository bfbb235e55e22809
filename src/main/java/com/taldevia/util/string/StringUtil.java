package com.taldevia.util.string;

/**
 * Helpers on strings.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmptyOrNull(String aString) {
        return aString == null || aString.length() == 0;
    }
}
