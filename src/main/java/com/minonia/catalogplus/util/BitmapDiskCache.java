package com.minonia.catalogplus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Soft references in memory keyed by source, backed by PNG files in the given directory.
 */
public abstract class BitmapDiskCache {
    private static HashMap cache = new HashMap();

    public static Bitmap loadBitmap(File dir, String source) {
        SoftReference bm = (SoftReference)cache.get(source);
        // The GC may have cleared the soft reference, so the referent is checked before use.
        if (bm != null && bm.get() != null) {
            return (Bitmap)bm.get();
        }
        String filename = cacheFileName(source);
        File file = new File(dir, filename);
        if (file.exists()) {
            Bitmap returnBm = null;
            try {
                returnBm = BitmapFactory.decodeFile(file.getPath());
                return returnBm;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                System.runFinalization();
                System.gc();
            }
        }

        return null;
    }

    private static String cacheFileName(String source) {
        // The file name depends only on source.hashCode(), so sources with equal hashes share a
        // file.
        return "imgcache_" + String.valueOf(source.hashCode());
    }

    public static void saveBitmap(File dir, String source, Bitmap bm) {
        // The memory entry is stored first, so it stays even if the file write fails.
        cache.put(source, new SoftReference(bm));

        String filename = cacheFileName(source);
        File file = new File(dir, filename);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLogger.warn("save", "finally");
                }
            }
        }
    }
}
