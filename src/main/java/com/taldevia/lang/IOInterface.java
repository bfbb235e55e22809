package com.taldevia.lang;

import java.io.File;

/**
 * File access of the platform.
 */
public class IOInterface {

    /**
     * Returns the file for the path as given: a relative path is not made absolute.
     */
    public File getFile(String aFilePath) {
        return new File(aFilePath);
    }
}
