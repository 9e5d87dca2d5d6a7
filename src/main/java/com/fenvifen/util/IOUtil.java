/*
 * Static file and stream helpers. They save and load word lists as .ft files under ROOT_PATH on
 * external storage, join paths, and copy, delete and measure file trees. They also provide a
 * little-endian, length-prefixed binary encoding for ints, byte arrays and strings, plus gzip
 * compression. The binary format has no tags or type markers, so each write* sequence must be read
 * back with the matching read* calls in the same order.
 */
package com.fenvifen.util;

import android.os.Environment;

import com.fenvifen.ResourceNotExistException;
import com.fenvifen.SuperIOException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IOUtil {
    private IOUtil() {
    }

    public static final String JSON_CONTENT_TYPE = "text/json";
    public static final String GZIP_CONTENT_TYPE = "text/json-gzip";
    private static final int NULL_LENGTH = -1;
    public final static String CHARSET_UTF8 = "UTF-8";

    public static final String ROOT_PATH = "/.ftbackup/";

    /**
     * Writes each word followed by a line separator, in UTF-8, to <external
     * storage>/.ftbackup/<fileName>.ft, replacing any earlier content. Throws IOException when
     * external storage is not mounted.
     */
    public static void saveOldData(String fileName, List<String> words) throws IOException {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException();
        }
        File oldFlashDir = Environment.getExternalStorageDirectory();
        String path = oldFlashDir.getAbsolutePath();
        path = path + ROOT_PATH;
        path = path + fileName + ".ft";
        IOUtil.createFile(path);
        FileOutputStream fout = new FileOutputStream(new File(path));
        OutputStreamWriter writer = new OutputStreamWriter(fout, CHARSET_UTF8);
        BufferedWriter bw = new BufferedWriter(writer);
        String line_separator = System.getProperty("line.separator", "/n");
        try {
            for (String s : words) {
                bw.write(s + line_separator);
            }
        } finally {
            bw.close();
            writer.close();
            fout.close();
        }
    }

    /**
     * Returns one entry per line of the matching .ft file. Any IOException, including unmounted
     * storage or a missing file, is printed and turned into a null return, so callers must check
     * for null.
     */
    public static ArrayList<String> readOldData(String fileName) throws IOException {
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                throw new IOException();
            }
            File oldFlashDir = Environment.getExternalStorageDirectory();
            String path = oldFlashDir.getAbsolutePath();
            path = path + ROOT_PATH;
            path = path + fileName + ".ft";
            FileReader reader = new FileReader(path);
            BufferedReader br = new BufferedReader(reader);
            String line = null;
            ArrayList<String> words = new ArrayList<String>();
            try {
                while ((line = br.readLine()) != null) {
                    words.add(new StringBuffer(line).toString());
                }
            } finally {
                br.close();
                br.close();
                reader.close();
            }
            return words;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds File.separator between parts only where a part does not already end in a separator, and
     * appends the last part as is; for example ("a", "b/", "c") gives "a/b/c" on Android. With no
     * arguments, paths.length - 1 is -1 and indexing throws.
     */
    public static String concatPath(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paths.length - 1; i++) {
            sb.append(paths[i]);
            if (!endsWithSeparator(paths[i])) {
                sb.append(File.separator);
            }
        }
        sb.append(paths[paths.length - 1]);
        return sb.toString();
    }

    /**
     * Recognises both / and \ whatever the platform separator is.
     */
    private static boolean endsWithSeparator(String path) {
        return path.endsWith("/") || path.endsWith("\\");
    }

    /**
     * Returns null for a null file, and falls back to the absolute path when resolving the
     * canonical path fails.
     */
    public static String getCanonicalPath(File f) {
        String path = null;
        try {
            path = f == null ? null : f.getCanonicalPath();
        } catch (IOException e) {
            path = f.getAbsolutePath();
        }
        return path;
    }

    /**
     * Copies sourceFile to destFile; if the copy fails, destFile is deleted.
     */
    public static void copyFile(File sourceFile, File destFile) throws ResourceNotExistException, SuperIOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
        } catch (FileNotFoundException e) {
            throw new ResourceNotExistException(e.getMessage());
        }
        // The copied flag tells finally whether the copy completed. If anything fails after the
        // source opens, including opening the destination, destFile is deleted so that no partial
        // file remains.
        boolean copied = false;
        try {
            try {
                File destFileParent = destFile.getAbsoluteFile().getParentFile();
                if (destFileParent != null) {
                    if (!destFileParent.exists()) {
                        IOUtil.makeDirs(destFileParent);
                    }
                }
                out = new FileOutputStream(destFile);
            } catch (IOException e) {
                throw SuperIOException.newIOException(e);
            }
            try {
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = in.read(buff)) > 0) {
                    out.write(buff, 0, len);
                }
            } catch (IOException e) {
                throw SuperIOException.newIOException(e);
            }
            copied = true;
        } finally {
            closeStream(in);
            closeStream(out);
            if (!copied) {
                destFile.delete();
            }
        }

    }

    /**
     * Swallows close errors so that closing one stream cannot stop the other from closing or the
     * cleanup from running.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Throws SuperIOException with the folder path when mkdirs reports failure.
     */
    public static void makeDirs(File dir) throws SuperIOException {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new SuperIOException("cannot create folder " + dir.getAbsolutePath());
            }
        }
    }

    /**
     * Creates missing parent directories, then the empty file. createNewFile leaves an existing
     * file untouched.
     */
    public static void createFile(String path) throws IOException {
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        file.createNewFile();
    }

    /**
     * @param path
     * @return the text after the last ".", or null if there is no "." or it is the last character
     */
    public static String getPostfix(String path) {
        // The last dot is searched in the whole path, so "dir.v/name" gives "v/name" and "a/b.txt"
        // gives "txt".
        int index = path.lastIndexOf(".");
        if (index == -1 || index == path.length() - 1) return null;
        return path.substring(index + 1);
    }

    public static void delete(String path) {
        delete(new File(path));
    }

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has entries.
     */
    public static void delete(File file) {
        if (file.isDirectory()) {
            for (File eachFile : file.listFiles()) {
                delete(eachFile);
            }
        }
        file.delete();
    }

    public static void deleteFilesInDir(String path) {
        deleteFilesInDir(new File(path));
    }

    /**
     * Empties the directory but keeps the directory itself. It does nothing when listFiles returns
     * null, which happens when the directory is missing or the path is not a directory.
     */
    public static void deleteFilesInDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                IOUtil.delete(file);
            }
        }
    }

    /**
     * Least significant byte first; write(int) keeps only the low 8 bits, so 258 is written as 02
     * 01 00 00.
     */
    public static void writeInt(ByteArrayOutputStream bos, int integer) {
        bos.write(integer);
        bos.write(integer >> 8);
        bos.write(integer >> 16);
        bos.write(integer >> 24);
    }

    /**
     * Rebuilds the little-endian int by summing. For FF FF FF FF the sum is 255 + 65280 + 16711680
     * + (255 << 24, which overflows to -16777216), giving -1, the NULL_LENGTH marker.
     */
    public static int readInt(ByteArrayInputStream bis) {
        return bis.read() + (bis.read() << 8) + (bis.read() << 16) + (bis.read() << 24);
    }

    /**
     * A null array is written as length -1, so it stays distinct from an empty array, which is
     * written as length 0.
     */
    public static void writeBytes(ByteArrayOutputStream bos, byte[] bytes) {
        if (bytes == null) {
            writeNull(bos);
        } else {
            writeInt(bos, bytes.length);
            bos.write(bytes, 0, bytes.length);
        }
    }

    /**
     * Mirrors writeBytes, reading the length prefix and then up to that many bytes in a single
     * read call.
     */
    public static byte[] readBytes(ByteArrayInputStream bis) {
        int size = readInt(bis);
        byte[] bytes;
        if (size == NULL_LENGTH) {
            bytes = null;
        } else {
            bytes = new byte[size];
            bis.read(bytes, 0, bytes.length);
        }
        return bytes;
    }

    public static void writeString(ByteArrayOutputStream bos, String str) {
        // The string is encoded with StringUtil.getBytes, and readString decodes it with
        // StringUtil.newString, so the two must be used together.
        writeBytes(bos, str == null ? null : StringUtil.getBytes(str));
    }

    public static String readString(ByteArrayInputStream bis) {
        int size = readInt(bis);
        String result;
        if (size == NULL_LENGTH) {
            result = null;
        } else {
            byte[] bytes = new byte[size];
            bis.read(bytes, 0, bytes.length);
            result = StringUtil.newString(bytes);
        }
        return result;
    }

    /**
     * 8 MiB, which is 8388608 bytes; isExceedLimitation checks against it.
     */
    private static final long MAX_SPACE = 8 * 1024 * 1024;

    public static void writeNull(ByteArrayOutputStream bos) {
        writeInt(bos, NULL_LENGTH);
    }

    public static String getTmpDir() {
        // On Android the result is a fixed sdcard path; elsewhere it is the canonical
        // java.io.tmpdir.
        return isAndroid() ? "/sdcard/.servotmp" : getCanonicalPath(new File(System.getProperty("java.io.tmpdir", "/sdcard/.servotmp")));
    }

    public static boolean isAndroid() {
        return "Dalvik".equalsIgnoreCase(System.getProperty("java.vm.name"));
    }

    /**
     * Adds up the lengths of all files below the given file, recursively; directories themselves
     * count as 0. Returns 0 for a null or missing file.
     */
    public static long getUsedSpace(File file) {
        long usedSpace = 0;
        if (file == null || !file.exists()) return usedSpace;
        if (file.isDirectory()) {
            for (File childFile : file.listFiles()) {
                usedSpace += getUsedSpace(childFile);
            }
        } else {
            usedSpace = file.length();
        }
        return usedSpace;
    }

    public static boolean isExceedLimitation(String dir) {
        // True only when usage is strictly greater than 8 MiB.
        return getUsedSpace(new File(dir)) > MAX_SPACE;
    }

    /**
     * Creates the parent directories of the given file, but not the file itself.
     */
    public static void ensureDirExists(File file) {
        File parentFile = file.getAbsoluteFile().getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
    }

    public static byte[] compress(String input, String charSet) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bo);
        gzip.write(input.getBytes(charSet));
        // The GZIP stream must be closed before toByteArray so that its trailer is written;
        // without it the output would be truncated.
        gzip.close();
        return bo.toByteArray();
    }

    public static String decompress(byte[] input, String charSet) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(input);
        GZIPInputStream gunzip = new GZIPInputStream(in);
        byte[] buffer = new byte[256];
        int n;
        // Reads until the gzip stream returns -1, then decodes all the bytes at once so multi-byte
        // characters are not split across buffers.
        while ((n = gunzip.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), charSet);
    }

}
