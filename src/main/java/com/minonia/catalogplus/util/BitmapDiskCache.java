/*
 * Caches bitmaps keyed by a source string, in memory through soft references and on disk as PNG
 * files in a directory the caller passes. saveBitmap fills both layers, while loadBitmap checks
 * memory first, then decodes the disk file, and returns null when neither has it.
 */
package com.minonia.catalogplus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class BitmapDiskCache {
    private static HashMap cache = new HashMap();

    public static Bitmap loadBitmap(File dir, String source) {
        SoftReference cachedRef = (SoftReference)cache.get(source);
        if (cachedRef != null && cachedRef.get() != null) {
            return (Bitmap)cachedRef.get();
        }
        String filename = cacheFileName(source);
        File file = new File(dir, filename);
        if (file.exists()) {
            try {
                // A disk hit is not put back into the memory map, so later loads decode the file
                // again once the soft reference is cleared.
                return BitmapFactory.decodeFile(file.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // The error is swallowed after a garbage-collection request, and the method falls
                // through to return null.
                e.printStackTrace();
                System.gc();
                System.runFinalization();
                System.gc();
            }
        }

        return null;
    }

    private static String cacheFileName(String source) {
        // Two sources with equal hash codes map to the same file name, and a null source throws
        // NullPointerException.
        return "imgcache_" + String.valueOf(source.hashCode());
    }

    public static void saveBitmap(File dir, String source, Bitmap bm) {
        cache.put(source, new SoftReference(bm));

        String filename = cacheFileName(source);
        File file = new File(dir, filename);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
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
