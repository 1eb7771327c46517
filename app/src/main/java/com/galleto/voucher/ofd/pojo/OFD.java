/*
 * JAXB model of OFD.xml that also carries the parsed signature list and resolves package paths to
 * the first signature's files. JAXB never fills ofdSignatures, so it must be set before either
 * path method is called, and its ofdSignature as well before getSignatureDatFullPath. Both methods
 * resolve a location against the directory of a base file through resolve.
 */
package com.galleto.voucher.ofd.pojo;

import lombok.Data;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

/**
 * OFD.xml 文档入口（GB/T 33190，命名空间 http://www.ofdspec.org/2016，由 OfdUtil 忽略命名空间读取）
 */
@Data
@XmlRootElement(name = "OFD")
@XmlAccessorType(XmlAccessType.FIELD)
public class OFD {

    private DocBody DocBody;

    /**
     * Skipped by JAXB; it stays null until set through the Lombok setter, and the path methods
     * below dereference it.
     */
    @XmlTransient
    private OFDSignatures ofdSignatures;

    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class DocBody {
        private DocInfo DocInfo;
        private String DocRoot;
        /**
         * 签名列表文件路径，如 /Doc_0/Signs/Signatures.xml
         */
        private String Signatures;
    }

    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class DocInfo {
        private CustomDatas CustomDatas;
    }

    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CustomDatas {
        private List<CustomData> CustomData;
    }

    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class CustomData {
        @XmlAttribute(name = "Name")
        private String Name;
        @XmlValue
        private String Value;
    }

    /**
     * 第一个签名的 Signature.xml 路径：BaseLoc 以 / 开头为包内绝对路径，否则相对于签名列表文件所在目录
     */
    public String getSignatureXmlFullPath() {
        // Uses signature entry 0 only; an empty list throws IndexOutOfBoundsException.
        String baseLoc = ofdSignatures.getSignature().get(0).getBaseLoc();
        return resolve(getDocBody().getSignatures(), baseLoc);
    }

    /**
     * SignedValue.dat 的 zip 条目名：SignedValue 以 / 开头为包内绝对路径，否则相对于 Signature.xml 所在目录
     */
    public String getSignatureDatFullPath(String signatureXmlPath) {
        // resolve always returns a path that starts with a slash, so substring(1) turns, for
        // example, /Doc_0/Signs/Sign_0/SignedValue.dat into the zip entry name
        // Doc_0/Signs/Sign_0/SignedValue.dat.
        return resolve(signatureXmlPath, ofdSignatures.getOfdSignature().getSignedValue()).substring(1);
    }

    private static String resolve(String basePath, String loc) {
        if (loc.startsWith("/")) {
            return loc;
        }
        String base = basePath.startsWith("/") ? basePath : "/" + basePath;
        // Keeps the base up to and including its last slash: base /Doc_0/Signs/Signatures.xml with
        // loc Sign_0/Signature.xml gives /Doc_0/Signs/Sign_0/Signature.xml. A base with no slash,
        // such as Signatures.xml, gives /loc. A ../ segment is kept as is.
        return base.substring(0, base.lastIndexOf('/') + 1) + loc;
    }
}
