package com.taldevia.util.collection;

/**
 * Helpers on arrays and collections.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * True for a null or empty array.
     */
    public static boolean isEmptyOrNull(Object[] anArray) {
        return anArray == null || anArray.length == 0;
    }
}
