package com.taldevia.util.file;

import java.io.File;
import java.io.IOException;

/**
 * Helpers on files.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Creates the missing directories of the path, then the file itself if it does not exist.
     */
    public static void createFile(String aFilePath) throws IOException {
        File aFile = new File(aFilePath);
        File aDirectory = aFile.getAbsoluteFile().getParentFile();
        if (aDirectory != null) {
            aDirectory.mkdirs();
        }
        aFile.createNewFile();
    }
}
