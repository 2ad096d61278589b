/*
 * Path helpers that treat '/' as the separator, a size formatter in 1024 steps, and recursive
 * walks that add up or delete a directory tree.
 */
package com.tallelio.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File names, sizes and removal.
 */
public class FileUtil {

    /**
     * The extension without the dot, "" when there is none.
     */
    public static String getFileFormat(String path) {
        if (StringUtil.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory: "a.b/c" gives "", "a/c.txt" gives
        // "txt", and "a/c." gives "".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    public static String getFileName(String path) {
        if (StringUtil.isEmpty(path)) {
            return "";
        }
        // With no slash, lastIndexOf gives -1 and the whole string is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A size as "12.50KB", "3.20MB" and so on.
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Example: 1536 becomes "1.50KB"; sizes under 1024 are shown as whole bytes, without
        // decimals.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String getFileSize(long size) {
        return formatFileSize(size);
    }

    public static long getDirSize(File dir) {
        long size = 0;
        // listFiles returns null for plain files and unreadable directories, which then add 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirSize(file) : file.length();
            }
        }
        return size;
    }

    public static void deleteDirectoryByPath(String path) {
        deleteFile(new File(path));
    }

    public static void deleteFileWithPath(String path) {
        new File(path).delete();
    }

    private static void deleteFile(File file) {
        // Children are deleted first, because deleting a directory fails while it still has
        // entries.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
