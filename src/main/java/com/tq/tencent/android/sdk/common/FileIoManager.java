/*
 * Copies an input stream to a file. The stream is read fully into a byte array, the target
 * directory is created if it is absent, and the bytes are written to a new file, replacing any
 * existing one.
 */
package com.tq.tencent.android.sdk.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIoManager {

    /**
     * Returns null instead of throwing when reading fails, and the input stream is closed only
     * when the read completes, so after an error the caller still owns it.
     */
    private byte[] read(InputStream inputStream) {
        byte[] buffer = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len = -1;
            while ((len = inputStream.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }
            buffer = baos.toByteArray();
            inputStream.close();
            baos.close();
        } catch (Exception e) {
            Logger.error("on FileIoManager.read exception, msg:"
                    + e.getMessage());
        }

        return buffer;

    }

    private void save(OutputStream os, byte[] buffer) throws IOException {
        os.write(buffer);
        os.flush();
        os.close();

    }

    public void saveAssertFile2OtherPath(InputStream is, String paht,
                                         String fileName) throws IOException {
        byte[] buffer = read(is);
        if (buffer == null) {
            throw new IOException("failed to read source stream");
        }
        File dirFile = new File(paht);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
            Logger.debug("mkdir:" + paht);
        }
        // The name is appended with no separator, so paht must end with one: "/data/x/" plus
        // "a.bin" gives /data/x/a.bin, while "/data/x" gives /data/xa.bin.
        File newFile = new File(paht + fileName);
        FileOutputStream fos = new FileOutputStream(newFile);
        try {
            save(fos, buffer);
        } finally {
            // save already closes the stream, but this close also runs when write throws, and
            // closing a closed FileOutputStream does nothing.
            fos.close();
        }
    }

}
