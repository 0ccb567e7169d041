package com.util;

import com.MaApplication;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class FileUtil {

    /** The folder of the files waiting for upload (the alarm videos), in the app's external files. */
    public static String getUpLoadPath() {
        File dir = MaApplication.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = MaApplication.getContext().getFilesDir();
        }
        return new File(dir, "upload").getAbsolutePath();
    }
}
