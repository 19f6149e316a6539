/*
 * Stores string values as files in a directory, with one cache object per absolute directory path.
 * getInstance reuses an existing object for the same path, the constructor creates the directory,
 * and read and write map each key to a file name through CacheKeys.key before touching the disk.
 * An empty key reads as null and is never written.
 */
package com.kj2100.xhkjkt.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileCache {

    /**
     * Keyed by absolute path, so two File objects naming the same directory share one cache.
     */
    private static Map<String, FileCache> instances = new HashMap<String, FileCache>();
    private File dir;

    private FileCache(File dir) {
        this.dir = dir;
        if (!this.dir.exists()) {
            // createParentDir creates the parent of the path it is given, so passing a dummy child
            // name creates dir itself along with any missing ancestors.
            FileUtils.createParentDir(dir.getAbsolutePath() + "/temp.file");
        }
    }

    public static FileCache getInstance(File dir) {
        FileCache instance = instances.get(dir.getAbsolutePath());
        if (instance == null) {
            instance = new FileCache(dir);
            instances.put(dir.getAbsolutePath(), instance);
        }
        return instance;
    }

    private File getFile(String key) {
        return new File(dir, CacheKeys.key(key));
    }

    public String read(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        final File cacheFile = getFile(key);
        if (!cacheFile.exists()) {
            return null;
        }
        BufferedReader br = null;
        String data = "";
        try {
            br = new BufferedReader(new FileReader(cacheFile));
            char[] buffer = new char[1024];
            int count;
            // Reads in chunks of up to 1024 chars and appends each one, so the whole file comes
            // back as one string.
            while ((count = br.read(buffer)) != -1) {
                data += new String(buffer, 0, count);
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public void write(String key, String data) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null or empty value is stored as an empty file, so a later read returns "" rather than
        // null.
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        final File cacheFile = getFile(key);
        BufferedWriter bw = null;
        try {
            // FileWriter without append truncates the file, so each write replaces the previous
            // value for that key.
            bw = new BufferedWriter(new FileWriter(cacheFile), 1024);
            bw.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
