/*
 * Downloads a URL into a local file through HttpURLConnection, streaming it in 5 KB chunks. An
 * existing file is kept when its size equals the server-reported content length, unless the caller
 * forces a fresh copy. All streams and the connection are closed in finally, whether the call
 * succeeds or throws.
 */
package com.fenvifen.util;

import com.fenvifen.logger.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    public final static int BUFFER_LENGTH = 5 * 1024;
    public static final int CONNECT_TIMEOUT = 5 * 1000;

    public static void downloadFile(String urlStr, String targetPath, boolean isForce) throws IOException {

        DataInputStream dis = null;
        OutputStream fos = null;
        HttpURLConnection urlConnection = null;
        LoggerFactory.logger.error(FileDownloader.class, "download start");
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            // A FileNotFoundException from getInputStream, which HttpURLConnection throws for
            // error responses such as 404, is rethrown as a bare IOException.
            try {
                dis = new DataInputStream(new BufferedInputStream(urlConnection.getInputStream()));
            } catch (FileNotFoundException fne) {
                throw new IOException();
            }
            // getContentLength returns -1 when the server sends no length. An existing file never
            // has that length, so in that case it is always replaced.
            int respLength = urlConnection.getContentLength();
            File file = new File(targetPath);
            ensureDirExists(file);
            // The connection is already open here, so even when an existing file is kept, one
            // request has been made.
            if (file.exists()) {
                if (isForce || (file.length() != respLength)) {
                    file.delete();
                } else {
                    return;
                }
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] byteArr = new byte[BUFFER_LENGTH];
            int readBytes;
            // read returns -1 at end of stream, and that ends the loop.
            while ((readBytes = dis.read(byteArr, 0, BUFFER_LENGTH)) >= 0) {
                fos.write(byteArr, 0, readBytes);
            }
            LoggerFactory.logger.error(FileDownloader.class, "download finish");
        } finally {
            if (fos != null) fos.close();
            if (dis != null) dis.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Creates the target's parent directories. getAbsoluteFile makes sure a parent exists even for
     * a bare relative file name.
     */
    private static void ensureDirExists(File file) {
        File parentFile = file.getAbsoluteFile().getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
    }

}
