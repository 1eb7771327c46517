/*
 * JAXB model of an OFD Signature.xml: the signature method, the references' check method with one
 * digest per referenced file, and the path of the signed value file. Fields beginning with $ are
 * skipped by JAXB and hold raw bytes read from the package: the Signature.xml itself,
 * SignedValue.dat, and each referenced file, which OfdVerifier hashes with SM3 and compares
 * against CheckValue.
 */
package com.galleto.voucher.ofd.pojo;

import lombok.Data;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 签名描述文件 Signature.xml；$ 开头的字段是解析时从包内读出的原始字节
 */
@Data
@XmlRootElement(name = "Signature")
@XmlAccessorType(XmlAccessType.FIELD)
public class OFDSignature {

    private SignedInfo SignedInfo;

    /**
     * 签名值文件路径，如 /Doc_0/Signs/Sign_0/SignedValue.dat
     */
    private String SignedValue;

    @XmlTransient
    public byte[] $SignatureXml;

    @XmlTransient
    public byte[] $SignedValueDat;

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class SignedInfo {
        public String SignatureMethod;
        public References References;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class References {
        @XmlAttribute(name = "CheckMethod")
        public String CheckMethod;
        public List<Reference> Reference;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Reference {
        @XmlAttribute(name = "FileRef")
        public String FileRef;
        /**
         * Base64 digest text; OfdVerifier trims it before comparing it with the SM3 digest of
         * $FileData.
         */
        public String CheckValue;
        @XmlTransient
        public byte[] $FileData;
    }
}
