package com.evmemex.chattweaks;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a file, or a folder and everything under it, as /ChatTweaks PurgeData does with the data
 * folder.
 */
public class ChatTweaksDeleter {

    public static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }
}
