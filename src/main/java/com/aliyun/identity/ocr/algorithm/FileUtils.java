/*
 * Copies model files from the app's assets into an xmodels folder on external storage, and reads
 * or writes whole files. getFilePaths lists an asset folder and copies each file through
 * getFilePath. getFilePath relies on getCacheDir and the recursive mkDir to create xmodels/<path>.
 * The absolute paths it returns match the String[] that AlgorithmAdaptor.init takes, and
 * getFileContent reads one of them into a string. Failures come back as "", null or false, with
 * printed stack traces, rather than as thrown exceptions.
 */
package com.aliyun.identity.ocr.algorithm;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    private static String CACHE_DIR = "xmodels";
    /**
     * Creates missing ancestors first by recursing on the parent, then creates the directory
     * itself. It returns true only if every level ends up as a directory; for example, for
     * <storage>/xmodels/ocr with xmodels absent, the recursion makes xmodels and then ocr is made.
     * The mkdir results are ignored and only the final state is checked, so an existing directory
     * also gives true.
     */
    public static boolean mkDir(final File file) {
        if (file.getParentFile().exists()) {
            file.mkdir();
            if (!file.exists() || !file.isDirectory()) {
                return false;
            }
        } else {
            boolean isSuccess = mkDir(file.getParentFile());
            file.mkdir();
            if (!isSuccess || !file.exists() || !file.isDirectory()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Returns the absolute path of <external storage>/xmodels/<strDir>, creating it when absent,
     * or "" when it cannot be made.
     */
    private static String getCacheDir(String strDir) {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + CACHE_DIR + File.separator + strDir);
        boolean isSuccess = file.exists() && file.isDirectory();
        if (!isSuccess) {
            isSuccess = mkDir(file);
        }
        if (isSuccess) {
            return file.getAbsolutePath();
        } else
            return "";
    }

    /**
     * Overwrites any earlier copy on every call. Returns "" if the asset cannot be opened or the
     * target cannot be written; try-with-resources closes both streams either way.
     */
    public static String getFilePath(Context context, String path, String fileName) {
        File copyFile = new File(getCacheDir(path) + File.separator + fileName);
        try (InputStream in = context.getAssets().open(path + File.separator + fileName);
             FileOutputStream fos = new FileOutputStream(copyFile)) {
            // copied until the end of the asset, as one read may return less than it holds
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } catch (Exception e) {
            return "";
        }
        return copyFile.getAbsolutePath();
    }

    /**
     * Gives one entry per listed asset, in list order. A copy that fails leaves "" in its slot
     * rather than being dropped, so the array length matches the asset count. Returns null when
     * listing throws or yields null.
     */
    public static String[] getFilePaths(Context context, String path) {
        String files[] = null;
        try {
            files = context.getAssets().list(path);
            if (files != null) {
                String[] filepaths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    filepaths[i] = getFilePath(context, path, files[i]);
                }
                return filepaths;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns "" on any error. The collected bytes are decoded with the platform default charset
     * by ByteArrayOutputStream.toString().
     */
    public static String getFileContent(String src) {
        FileInputStream f = null;
        String text = "";
        try {
            f = new FileInputStream(src);
            byte[] b = new byte[1024];
            int read = f.read(b);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            while (read > 0) {
                // decoded once at the end, so a multibyte character may span two chunks
                content.write(b, 0, read);
                read = f.read(b);
            }
            // only a fully read file yields content
            text = content.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (f != null) {
                    f.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Unlike the other helpers, this is an instance method. Missing parent folders are created and
     * an existing file is replaced. If the folder cannot be made, opening the stream throws and
     * the method returns false, as it does for any other exception.
     */
    public boolean saveFile(String path, byte[] data) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            File folder = new File(path).getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(path);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
