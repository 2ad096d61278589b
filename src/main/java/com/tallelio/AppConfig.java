/*
 * Builds the app's storage paths from a Context and creates their folders. It uses the external
 * files folder when there is one and the internal files folder otherwise, with image, audio and
 * file folders under a tallelio folder. The static paths are null until init has run.
 */
package com.tallelio;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files. The save folders sit under CACHE_ROOT and end with "/", since
 * callers append file names directly.
 */
public class AppConfig {
    public static String CACHE_ROOT;
    public static String DEFAULT_SAVE_IMAGE_PATH;
    public static String DEFAULT_SAVE_AUDIO_PATH;
    public static String DEFAULT_SAVE_FILE_PATH;
    /**
     * Set from common/init's rtmp_url.
     */
    public static String RTMP_URL = "";

    static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, so the internal files
        // folder, which is always there, takes its place.
        if (root == null) {
            root = context.getFilesDir();
        }
        CACHE_ROOT = root.getAbsolutePath() + "/tallelio/";
        DEFAULT_SAVE_IMAGE_PATH = CACHE_ROOT + "image/";
        DEFAULT_SAVE_AUDIO_PATH = CACHE_ROOT + "audio/";
        DEFAULT_SAVE_FILE_PATH = CACHE_ROOT + "file/";
        // The results of mkdirs are ignored, so a folder that already exists is fine, and one that
        // cannot be made raises no error here.
        new File(DEFAULT_SAVE_IMAGE_PATH).mkdirs();
        new File(DEFAULT_SAVE_AUDIO_PATH).mkdirs();
        new File(DEFAULT_SAVE_FILE_PATH).mkdirs();
    }
}
