package com.zalverex.tm.cpe.softwaremodule.upgrand;

import com.zalverex.tm.cpe.setting.common.Utility;
import com.zalverex.tm.logging.JrmLogger;
import com.zalverex.tm.logging.JrmLoggerFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores objects in files by Java serialization, and copies streams to files.
 */
public class FileUtil {
    private static final JrmLogger LOG = JrmLoggerFactory.getInstance(FileUtil.class);

    /**
     * Writes obj to dirPath/fileName; false if it fails.
     */
    public static boolean serializableToFile(Object obj, String dirPath, String fileName) {
        // dirPath must already exist, since FileOutputStream creates the file but not folders. A
        // failed close is only logged, so true can still be returned.
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(dirPath, fileName)));
            out.writeObject(obj);
            out.flush();
            return true;
        } catch (IOException e) {
            LOG.error("serializableToFile failed: " + e.getMessage());
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Reads the object stored in dirPath/fileName; null if the file is absent or unreadable.
     */
    public static Object deSerialization(String dirPath, String fileName) {
        // null means absent, unreadable, of an unknown class, or a stored null; callers cannot
        // tell these apart.
        File file = new File(dirPath, fileName);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            LOG.error("deSerialization failed: " + e.getMessage());
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Copies the stream into dest and closes the stream.
     */
    public static void copyToFile(InputStream in, File dest) throws IOException {
        // The stream is closed even when the copy throws.
        try {
            Utility.copyAsset(in, dest.getPath());
        } finally {
            in.close();
        }
    }

    /**
     * Close errors are logged and never thrown, so they cannot replace an earlier exception or
     * return value.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LOG.error("close failed: " + e.getMessage());
            }
        }
    }
}
