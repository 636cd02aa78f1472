package com.by.smart.appkit.utils;

import android.content.Context;

import com.by.smart.appkit.BYApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's file locations and small file helpers. Every directory getter creates its directory
 * and returns the path with a trailing separator, so callers may append a file name directly.
 */
public class FileHelper {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * The app's root folder: the external files folder when there is one, else the internal one.
     */
    public static String getRootFilePath() {
        Context context = BYApplication.mContext;
        if (context == null) {
            return null;
        }
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return ensureDir(root.getAbsolutePath() + File.separator);
    }

    /** Infrared code libraries (zip files) downloaded for remotes. */
    public static String getZipCodePath() {
        return subDir("zipcode");
    }

    /** Mesh OTA application images. */
    public static String getMeshOtaAppPath() {
        return subDir("meshota" + File.separator + "app");
    }

    /** Mesh OTA patch images. */
    public static String getMeshOtaPatchPath() {
        return subDir("meshota" + File.separator + "patch");
    }

    /** Lock OTA images. */
    public static String getLockOtaAppPath() {
        return subDir("lockota");
    }

    /** Downloaded APK packages of the app's own updates. */
    public static String getDownloadApkCachePath() {
        return subDir("apk");
    }

    /** Feature descriptions (PDF files) of app versions. */
    public static String getApkFunctionPath() {
        return subDir("function");
    }

    private static String subDir(String name) {
        String root = getRootFilePath();
        if (root == null) {
            return null;
        }
        return ensureDir(root + name + File.separator);
    }

    private static String ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /** The last path segment of a URL, without its query. */
    public static String getNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static File getFileByPath(String filePath) {
        return isSpace(filePath) ? null : new File(filePath);
    }

    /** Upper-case hex MD5 of the file; "" when the file cannot be read. */
    public static String getFileMD5ToString(String filePath) {
        return getFileMD5ToString(getFileByPath(filePath));
    }

    public static String getFileMD5ToString(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return bytes2Hex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(is);
        }
    }

    /** Reads length bytes from offset; null when the file cannot be read. */
    public static byte[] readFile2BytesOffset(File file, int offset, int length) {
        if (file == null || !file.isFile() || length < 0) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(offset);
            byte[] data = new byte[length];
            raf.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(raf);
        }
    }

    /** Deletes an old file of that name, creates the parent folders and a new empty file. */
    public static boolean createFileByDeleteOldFile(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) {
            return false;
        }
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes one file; true when it is gone. */
    public static boolean deleteFile(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) {
            return false;
        }
        return !file.exists() || (file.isFile() && file.delete());
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            deleteFilesInDirectory(filePath);
        }
        return !file.exists() || file.delete();
    }

    /** Empties a folder (the folder itself stays). */
    public static boolean deleteFilesInDirectory(String dirPath) {
        File dir = getFileByPath(dirPath);
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        boolean ok = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    ok &= delete(file.getAbsolutePath());
                } else {
                    ok &= file.delete();
                }
            }
        }
        return ok;
    }

    private static boolean isSpace(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String bytes2Hex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
