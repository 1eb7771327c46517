/*
 * Pulls data out of a PDF voucher: the bytes are loaded with Spire PDF, the first attachment is
 * taken, and its content is decrypted with an SM2 private key and returned as UTF-8 text.
 * getEInvoiceDataFromPath only reads the file and delegates; any exception inside
 * getEInvoiceDataFromData is printed and an empty string returned.
 */
package com.galleto.voucher.util.pdfparsers.jiangsu;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.asymmetric.KeyType;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.attachments.PdfAttachment;
import com.spire.pdf.attachments.PdfAttachmentCollection;

public class JiangsuEfiPdfUtil {

    public static byte[] decrypt(byte[] data) {
        // The key comes from system property voucher.jiangsu.sm2PrivateKey, falling back to a
        // built-in default; attachment bytes are read as UTF-8 text and handed to decryptFromBcd.
        ISM2 sm2 = new ISM2(Base64.decode(System.getProperty("voucher.jiangsu.sm2PrivateKey", "SM2_PRIVATE_KEY_BASE64_PLACEHOLDER")), (byte[]) null);
        return sm2.decryptFromBcd(StrUtil.str(data, CharsetUtil.CHARSET_UTF_8), KeyType.PrivateKey, CharsetUtil.CHARSET_UTF_8);
    }

    public static String getEInvoiceDataFromData(byte[] pdf)  {
        PdfDocument doc = new PdfDocument();
        try {
            doc.loadFromBytes(pdf);
            // 获取附件
            PdfAttachmentCollection collection = doc.getAttachments();
            PdfAttachment attachment = null;
            // Only the first attachment is used; a PDF without attachments also yields an empty
            // string, so callers cannot tell it from a failure.
            if (collection.getCount() > 0) {
                attachment = collection.get(0);
                byte[] data = attachment.getData();
                byte[] srcData = decrypt(data);
                return StrUtil.str(srcData, CharsetUtil.CHARSET_UTF_8);
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            doc.close();
        }
        return "";


    }

    public static String getEInvoiceDataFromPath(String path) {
        byte[] data = FileUtil.readBytes(path);
        return getEInvoiceDataFromData(data);
    }

}
