package com.mivelio.qianshiye.model.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies the file at oldPath to newPath, replacing it; returns false if the copy failed.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // The source opens first, so a missing source returns false before newPath is touched.
        // Once opened, newPath is truncated, and a failed copy leaves it partial.
        try (InputStream in = new FileInputStream(oldPath); OutputStream out = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
