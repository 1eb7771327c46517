/*
 * Streams an in-memory zip archive and returns the bytes of the first non-directory entry whose
 * name equals the given path, or null if none does.
 */
package com.evrofen.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * 从zip字节中取出指定路径的文件；没有该文件时返回null
     */
    public static byte[] getFileByPath(byte[] zip, String path) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Names compare exactly, so a leading slash or different letter case means no
                // match and null.
                if (!entry.isDirectory() && path.equals(entry.getName())) {
                    // Reads only the current entry, because ZipInputStream signals end of stream
                    // at each entry boundary.
                    return zin.readAllBytes();
                }
            }
        }
        return null;
    }
}
