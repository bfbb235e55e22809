package com.taldevia.lang;

/**
 * Single entry point to the platform services used by the library.
 */
public final class JavaInterface {

    private static final JavaInterface INSTANCE = new JavaInterface();

    private final IOInterface ioInterface = new IOInterface();

    private JavaInterface() {
    }

    public static JavaInterface getInstance() {
        return INSTANCE;
    }

    public IOInterface getIOInterface() {
        return ioInterface;
    }
}
