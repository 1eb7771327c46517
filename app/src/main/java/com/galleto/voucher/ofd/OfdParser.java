/*
 * Reads an OFD package as a ZIP archive and builds an OFD object from its root OFD.xml. parse then
 * follows the document body's signatures reference to the signatures list, then to one signature
 * file. It stores on that signature its raw XML, the bytes of each file it references and its
 * signed-value data, so later checks need not reopen the archive. parseOfdFromFile stops after
 * OFD.xml, and both methods close the archive before returning.
 */
package com.galleto.voucher.ofd;

import com.galleto.voucher.ofd.pojo.OFD;
import com.galleto.voucher.ofd.pojo.OFDSignature;
import com.galleto.voucher.ofd.pojo.OFDSignatures;
import com.galleto.voucher.ofd.util.OfdUtil;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解析ofd文件为对象结构
 */
public class OfdParser {

    private final static Logger log = LoggerFactory.getLogger(OfdParser.class);

    /**
     * Throws when the document body names no signatures file; only the one signature at the path
     * the OFD object derives is loaded.
     */
    public static OFD parse(String file) throws Exception {
        try (ZipFile zipFile = new ZipFile(file);) {
            ZipEntry zipEntry = zipFile.getEntry("OFD.xml");
            OFD ofd = OfdUtil.xmlToObject(zipFile.getInputStream(zipEntry), OFD.class);
            if(ofd.getDocBody().getSignatures() == null) {
                throw new RuntimeException("ofd文件无验名");
            }
            ZipEntry zipEntry2 =
                zipFile.getEntry(OfdUtil.getPath(ofd.getDocBody().getSignatures()));
            OFDSignatures ofdSignatures = OfdUtil.xmlToObject(zipFile.getInputStream(zipEntry2), OFDSignatures.class);
            ofd.setOfdSignatures(ofdSignatures);
            // 解析ofdsignature
            String signatureXmlFullPath = ofd.getSignatureXmlFullPath();
            log.info("--->signatureFullPath={}", signatureXmlFullPath);
            signatureXmlFullPath = OfdUtil.getPath(signatureXmlFullPath);
            log.info("--->signatureFullPath.2={}", signatureXmlFullPath);
            zipEntry2 = zipFile.getEntry(signatureXmlFullPath);
            OFDSignature ofdSignature = OfdUtil.xmlToObject(zipFile.getInputStream(zipEntry2), OFDSignature.class);
            ofdSignatures.setOfdSignature(ofdSignature);
            //  解析SignatureXml
            byte[] bytes = OfdUtil.getBytes(zipFile.getInputStream(zipEntry2));
            ofdSignature.$SignatureXml = bytes;

            //  解析FileData
            if(ofdSignature.getSignedInfo() != null && ofdSignature.getSignedInfo().References != null) {
                for(OFDSignature.Reference reference : ofdSignature.getSignedInfo().References.Reference) {
                    String path = reference.FileRef;
                    // ZIP entry names have no leading slash, so an absolute reference such as
                    // /Doc_0/Content.xml becomes Doc_0/Content.xml before lookup.
                    if(path.startsWith("/")) {
                        path = path.substring(1);
                    }
                    reference.$FileData = OfdUtil.getBytes(zipFile.getInputStream(zipFile.getEntry(path)));
                }
            }

            //  解析SignedValueDat
            String signatureDatPath = ofd.getSignatureDatFullPath(signatureXmlFullPath);
            bytes = OfdUtil.getBytes(zipFile.getInputStream(zipFile.getEntry(signatureDatPath)));
            ofdSignature.$SignedValueDat = bytes;

            return ofd;
        }
    }
    /**
     * 解析ofd文档内容（不解析签名）
     */
    public static OFD parseOfdFromFile(String file) throws Exception {
        try (ZipFile zipFile = new ZipFile(file);) {
            ZipEntry zipEntry = zipFile.getEntry("OFD.xml");
            return OfdUtil.xmlToObject(zipFile.getInputStream(zipEntry), OFD.class);
        }
    }
}
