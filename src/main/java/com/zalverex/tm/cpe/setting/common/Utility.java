package com.zalverex.tm.cpe.setting.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utility {
    /**
     * Copy buffer size in bytes. Larger files are copied in more chunks.
     */
    private static final int SIZE = 1024;

    /**
     * copy files in asset to internal storage
     * 
     * @param input
     *            asset input stream
     * @param path
     *            destination file path
     * @throws IOException
     *             file copy error
     */
    public static void copyAsset(InputStream input, String path) throws IOException {
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(path);
            byte[] b = new byte[SIZE];
            int len = -1;
            // read returns -1 only at end of stream. A chunk may be shorter than SIZE, so only len
            // bytes are written.
            while ((len = input.read(b)) != -1) {
                output.write(b, 0, len);
            }
        } catch (IOException ex) {
            throw ex;
        } finally {
            // output stays null if opening the path threw, leaving nothing to close. The input
            // stream is left open for the caller.
            if (output != null) {
                output.close();
            }
        }
    }
}
