/*
 * Reads and writes whole text files as UTF-8.
 */
package com.tornerel.ads.core.internal.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtil {

    /**
     * The file's text, or "" when it is missing or can't be read.
     */
    public static String readFile(File file) {
        // An empty file also returns "", so a caller can't tell it apart from a missing or
        // unreadable one.
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return StreamUtils.readString(in, Charset.forName("utf-8"));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Writes to dir/fileName, appending when append is true and replacing the content otherwise. A
     * missing dir or any other write error throws IOException to the caller.
     */
    public static void writeFile(String content, File dir, String fileName, boolean append) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(dir, fileName), append)) {
            out.write(content.getBytes("utf-8"));
        }
    }
}
