/*
 * Checks that a path names an existing regular file with one of four voucher extensions (.xml,
 * .ofd, .pdf, .zip), matched case-insensitively; a failure raises VoucherParseException.
 */
package com.galleto.voucher.common.utils;

import com.galleto.voucher.common.exceptions.VoucherParseException;

import java.io.File;

/**
 * 按扩展名判断凭证文件类型
 */
public class FileUtil {

    public static void checkFileType(String filePath) {
        // The existence check runs before the extension check, so a missing file reports 文件不存在
        // even when its extension is valid.
        if (filePath == null || !new File(filePath).isFile()) {
            throw new VoucherParseException("文件不存在: " + filePath);
        }
        if (!isXml(filePath) && !isOfd(filePath) && !isPdf(filePath) && !isZip(filePath)) {
            throw new VoucherParseException("不支持的文件类型: " + filePath);
        }
    }

    public static boolean isXml(String filePath) {
        return hasExtension(filePath, ".xml");
    }

    public static boolean isOfd(String filePath) {
        return hasExtension(filePath, ".ofd");
    }

    public static boolean isPdf(String filePath) {
        return hasExtension(filePath, ".pdf");
    }

    public static boolean isZip(String filePath) {
        return hasExtension(filePath, ".zip");
    }

    private static boolean hasExtension(String filePath, String extension) {
        // Lower-cases the path first, so scan.PDF counts as pdf; only the name is checked, never
        // the content, and a null path gives false.
        return filePath != null && filePath.toLowerCase().endsWith(extension);
    }
}
