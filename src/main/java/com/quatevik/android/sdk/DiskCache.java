/*
 * Stores serializable values under string keys, first in the in-memory FileCache base through get
 * and put and then as one file per key in a directory. Two shared instances exist: the default one
 * with a one-day age filter and size 30, and a long-term one with a thirty-day filter and size 10.
 * readValue fills memory from disk on a miss, and writeValue writes to memory first and then to
 * disk. Disk errors are swallowed, so callers see only a null or missing value.
 */
package com.quatevik.android.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

public class DiskCache extends FileCache<String, Object> {
    private static final String TAG = DiskCache.class.getSimpleName();

    /**
     * Shared singletons; calling getInstance again with another directory retargets the same
     * object for every holder.
     */
    private static DiskCache defaultInstance;
    private static DiskCache longTermInstance;

    private static int maxSize = 30;
    private static int minSize = 10;
    private static CacheEntryFilter oneDayExpiryPolicy = new CacheEntryFilter() {
        @Override
        public boolean accept(File file) {
            // 24*60*60*1000 = 86,400,000 ms, and the filter accepts files last modified more than
            // one day ago.
            if (System.currentTimeMillis() - file.lastModified() > 24 * 60 * 60 * 1000) {
                return true;
            }
            return false;
        }
    };

    private DiskCache(File directory, CacheEntryFilter policy, int maxSize) {
        super(directory, policy, maxSize);
    }

    public static DiskCache getInstance(File directory) {
        if (defaultInstance != null) {
            defaultInstance.setDirectory(directory);
        } else {
            defaultInstance = new DiskCache(directory, oneDayExpiryPolicy, maxSize);
        }
        return defaultInstance;
    }

    public static DiskCache getLongTermInstance(File directory) {
        if (longTermInstance != null) {
            longTermInstance.setDirectory(directory);
        } else {
            // The trailing l makes the product long: 2,592,000,000 ms is larger than the int
            // maximum of 2,147,483,647, so int arithmetic would overflow.
            final long thirtyDays = 30 * 24 * 60 * 60 * 1000l;
            longTermInstance = new DiskCache(directory, new CacheEntryFilter() {
                @Override
                public boolean accept(File file) {
                    if (System.currentTimeMillis() - file.lastModified() > thirtyDays) {
                        return true;
                    }
                    return false;
                }
            }, minSize);
        }
        return longTermInstance;
    }

    private static synchronized String md5(String string) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(string.getBytes());
        byte[] messageDigest = digest.digest();
        // Create Hex String
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++)
            hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
        return hexString.toString();
    }

    private File getCacheFile(String key) throws Exception {
        if (getDirectory() == null) {
            return null;
        }
        File dir = getDirectory();
        // The file name is a digest of the key, so a key always maps to the same file and needs no
        // escaping.
        return new File(dir, md5(key));
    }

    public final Object readValue(String key) {
        Object value = get(key);
        // Disk is read only on a memory miss, and a value that loads is put back into memory. Any
        // Throwable leaves value null.
        if (value == null && getDirectory() != null) {
            try {
                File file = getCacheFile(key);
                if (file.exists()) {
                    value = readObject(file);
                    if (value != null) {
                        put(key, value);
                    }
                }
            } catch (Throwable t) {
                // read failure: fall back to the in-memory value
            }
        }
        return value;
    }

    public final void writeValue(String key, Object value) {
        if (value == null) {
            return;
        }

        // Memory is written first, so the value can be read in this process even with no directory
        // or a failed disk write.
        put(key, value);

        if (getDirectory() == null) {
            return;
        }


        try {
            File file = getCacheFile(key);
            writeObject(value, file, this);
        } catch (Throwable t) {
            // write failure: keep only the in-memory value
        }
    }

    private static Object readObject(File file) {
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            // Uses Java serialization, and any failure, such as a missing file or a class
            // mismatch, returns null.
            return (in = new ObjectInputStream(fileIn = new FileInputStream(file))).readObject();
        } catch (Exception e) {
        } finally {
            try {
                // Closing the object stream also closes the file stream, so the file stream is
                // closed directly only when the object stream was never built.
                if (in != null) {
                    in.close();
                } else if (fileIn != null) {
                    fileIn.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    private static void writeObject(Object obj, File file, DiskCache cache) {
        // Skips silently when there is no directory or value, mirroring the guards in writeValue.
        if (cache.getDirectory() == null || obj == null) {
            return;
        }

        ObjectOutputStream out = null;
        try {
            (out = new ObjectOutputStream(new FileOutputStream(file))).writeObject(obj);
        } catch (Exception e) {
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

}
