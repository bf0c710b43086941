package com.daltetia.aware.utils;

import android.content.Context;

import com.daltetia.aware.utils.log.LogMe;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a downloaded course archive on a worker thread. The course's files are to end up in a
 * folder named after the course key: an archive with one top folder is unpacked as it is and the
 * listener is told to rename that folder; any other archive is unpacked into a folder named
 * after the key.
 */
public class Decompress {

    private static final String TAG = Decompress.class.getSimpleName();

    private Context mContext;
    private File mZipFile;
    private String mCourseKey;
    private IUnzipListener mListener;

    public interface IUnzipListener {
        /**
         * filesDir is the unpacked folder; fileToRename (its name) is to be renamed to rename in
         * the folder above it.
         */
        void onUnzipFinished(File filesDir, String fileToRename, String rename);

        void onUnzipError(String error);
    }

    public Decompress(Context context, File zipFile, String courseKey) {
        mContext = context;
        mZipFile = zipFile;
        mCourseKey = courseKey;
    }

    public Decompress setOnUnzipListener(IUnzipListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Unpacks into destDir on a new thread; the listener is called on that thread.
     */
    public void unzip(final String destDir) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String folder = unzipInto(new File(destDir));
                    LogMe.i(TAG, "Unzipped " + mZipFile.getName() + " into " + destDir + "/" + folder);
                    if (mListener != null) {
                        mListener.onUnzipFinished(new File(destDir, folder), folder, mCourseKey);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onUnzipError("" + e.getMessage());
                    }
                }
            }
        }, TAG).start();
    }

    /**
     * Returns the name of the folder in destDir that holds the course's files.
     */
    private String unzipInto(File destDir) throws IOException {
        ZipFile zip = new ZipFile(mZipFile);
        try {
            String topFolder = findTopFolder(zip);
            File root = destDir;
            if (topFolder == null) {
                topFolder = mCourseKey;
                root = new File(destDir, mCourseKey);
            }
            byte[] buffer = new byte[8192];
            String rootPath = root.getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.startsWith(rootPath + File.separator) && !targetPath.equals(rootPath)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
            return topFolder;
        } finally {
            zip.close();
        }
    }

    /**
     * The one folder every entry lies in, or null when there is none.
     */
    private String findTopFolder(ZipFile zip) throws IOException {
        String topFolder = null;
        Enumeration<? extends ZipEntry> entries = zip.entries();
        if (!entries.hasMoreElements()) {
            throw new IOException("Empty archive " + mZipFile.getName());
        }
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            int slash = name.indexOf('/');
            if (slash <= 0) {
                return null;
            }
            String first = name.substring(0, slash);
            if (topFolder == null) {
                topFolder = first;
            } else if (!topFolder.equals(first)) {
                return null;
            }
        }
        return topFolder;
    }
}
