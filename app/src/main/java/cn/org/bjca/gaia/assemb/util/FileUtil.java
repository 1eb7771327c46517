/*
 * Static helpers that take the directory part of a file path, create a directory if it is absent,
 * and move whole byte arrays to and from files. Read and write failures are reported as
 * PkiException, with code 11021001 for reads and 11021002 for writes.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.assemb.exception.PkiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 从文件绝对路径获取目录路径
     *
     * @param filePath 文件路径
     * @return 目录路径，不包含目录时为当前目录
     */
    public static String getDirPathFromFilePath(String filePath) throws Exception {
        String dirPath = null;
        // Both separator styles are searched, and the later one wins. For "a/b\c.txt", i=3 and
        // j=1, so the result is "a/b". The trailing separator is never included.
        int i = filePath.lastIndexOf("\\");
        int j = filePath.lastIndexOf("/");
        if (i == -1 && j == -1) {
            // A bare file name with no separator resolves to the current directory.
            return ".";
        }
        if (i > j) {
            dirPath = filePath.substring(0, i);
        } else {
            dirPath = filePath.substring(0, j);
        }
        return dirPath;
    }

    public static void confirmDir(String dirPath) {
        File f = new File(dirPath);
        if (!f.exists()) {
            // mkdir creates only the last path element, so every parent must already exist for the
            // directory to appear.
            f.mkdir();
        }
    }

    /**
     * 内部工具方法, 把byte[] 写到文件中
     *
     * @throws PkiException 写文件错误
     */
    public static void write2File(byte[] data, String fname) throws PkiException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fname);
            fos.write(data);
            // The stream is closed inside the try, so the normal path releases it before
            // returning.
            fos.close();
        } catch (Exception e) {
            // On failure the stream is closed only if it was opened. If that close fails too, its
            // exception is thrown in place of the original write error.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    throw new PkiException("11021002", "写文件错误", e1);
                }
            }
            throw new PkiException("11021002", "写文件错误", e);
        }

    }

    /**
     * 内部工具方法，从文件中读取byte[]
     *
     * @throws PkiException 读取文件错误
     */
    public static byte[] readFromFile(String fname) throws PkiException {
        FileInputStream fis = null;
        try {
            File f = new File(fname);
            if (!f.exists()) {
                // This exception is itself caught by the handler below and rethrown wrapped, under
                // the same code.
                throw new PkiException("11021001", "读取文件错误, 文件不存在:" + fname);
            }
            fis = new FileInputStream(fname);
            // The buffer is sized from the byte count that available() reports for the freshly
            // opened stream, and is filled by a single read.
            int len = fis.available();
            byte[] d = new byte[len];
            fis.read(d);
            fis.close();
            return d;
        } catch (Exception e) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    throw new PkiException("11021001", "读取文件错误", e1);
                }
            }
            throw new PkiException("11021001", "读取文件错误", e);
        }
    }
}
