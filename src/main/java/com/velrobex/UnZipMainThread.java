/*
 * run makes two passes over the archive's entries. The first pass sums their uncompressed sizes
 * into the total. The second writes each file under the output folder and counts the bytes
 * written. The listener is called on this worker thread, not the UI thread: zipStart first, then
 * any number of zipProgress calls, then zipSuccess, or zipFail when an IOException occurs.
 */
package com.velrobex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip archive into a folder on its own thread, reporting start, progress (percent and
 * bytes written of the archive's total), then success or failure.
 */
public class UnZipMainThread extends Thread {
    public interface ZipListener {
        void zipStart();

        void zipSuccess();

        void zipProgress(int progress, long cur, long total);

        void zipFail();
    }

    private final String mZipFile;
    private final String mOutPath;
    private final ZipListener mListener;

    public UnZipMainThread(String zipFile, String outPath, ZipListener listener) {
        mZipFile = zipFile;
        mOutPath = outPath;
        mListener = listener;
    }

    @Override
    public void run() {
        mListener.zipStart();
        ZipFile zip = null;
        try {
            zip = new ZipFile(mZipFile);
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                // getSize returns -1 for an unknown size, and clamping it to 0 keeps the total
                // from shrinking.
                total += Math.max(0, e.nextElement().getSize());
            }

            File outDir = new File(mOutPath);
            long cur = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        cur += n;
                        // The percent of bytes written against the summed total; for example, 3000
                        // of 12000 gives 25, and an empty total reports 100.
                        int progress = total > 0 ? (int) (cur * 100 / total) : 100;
                        // Progress is reported only when the integer percent changes, not after
                        // every 8192-byte read.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mListener.zipProgress(progress, cur, total);
                        }
                    }
                } finally {
                    // Both streams are closed after each entry, including when a copy step throws.
                    in.close();
                    out.close();
                }
            }
            mListener.zipSuccess();
        } catch (IOException e) {
            mListener.zipFail();
        } finally {
            // The archive is closed on every path, and a failure to close it is ignored because
            // success or failure has already been reported.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
