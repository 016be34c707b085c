package com.lanroro.mobile.chinababy.common;

import android.content.Context;

import com.lanroro.mobile.chinababy.MyApplication;

import java.io.File;

/**
 * The app's cache folder. Runs before Global and AppInfo are set up, so it reaches the application
 * through MyApplication.getInstance().
 */
public class Storage {

    private Storage() {
    }

    // the external cache folder, or the internal one when no external storage is mounted
    public static File getCacheDir() {
        Context context = MyApplication.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir;
    }

    public static void createPath() {
        File dir = getCacheDir();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    // deletes everything in the cache folder and in the internal one, where Volley keeps its replies and
    // pictures; nothing stored is not an error
    public static void clearAll() {
        clear(getCacheDir());
        // Without external storage both calls clear the same folder; the second then finds it
        // empty.
        clear(MyApplication.getInstance().getCacheDir());
    }

    private static void clear(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles gives null when the path is not a readable folder.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a non-empty folder.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
