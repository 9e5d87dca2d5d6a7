/*
 * Gives the device a random UUID string, stored at a fixed external-storage path so it survives
 * between runs, and caches it in sID after the first read. id is synchronized so that two first
 * calls cannot both generate and write different ids. On any failure it returns "" and leaves sID
 * null, so the next call tries again.
 */
package com.fenvifen.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {

    private static String sID = null;
    private static final String INSTALLATION = "/sdcard/.calvera/identity";

    public synchronized static String id(Context context) {
        if (sID == null) {
            try {
                File installation = new File(INSTALLATION);
                // An empty file is treated like a missing one and gets a new UUID.
                if (!installation.exists() || installation.length() == 0)
                    writeInstallationFile(installation);
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        // Decoded with the platform default charset; UUID text is plain ASCII.
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation)
            throws IOException {
        IOUtil.ensureDirExists(installation);
        installation.createNewFile();
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        try {
            out.write(id.getBytes());
        } finally {
            out.close();
        }
    }
}
