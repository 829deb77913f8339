/*
 * Creates directories and reads whole text files into lists of lines.
 */
package com.tencent.xinge.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the directory already exists or mkdirs creates it along with any missing
        // parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static List<String> readEntireFileLines(File f) throws IOException {
        // Returns null, not an empty list, when the path is not an existing regular file.
        if (!f.isFile()) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new FileReader(f));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            // The reader is closed even when a read throws.
            reader.close();
        }
        return lines;
    }
}
