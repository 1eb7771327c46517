/*
 * JAXB model of Signatures.xml, listing each signature's ID, Type and BaseLoc, plus a slot for the
 * first signature's parsed Signature.xml, which must be filled outside JAXB.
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
 * 签名列表文件 Signatures.xml
 */
@Data
@XmlRootElement(name = "Signatures")
@XmlAccessorType(XmlAccessType.FIELD)
public class OFDSignatures {

    /**
     * OFD.getSignatureXmlFullPath reads only element 0 of this list.
     */
    private List<Signature> Signature;

    /**
     * 第一个签名的 Signature.xml
     */
    @XmlTransient
    private OFDSignature ofdSignature;

    @Data
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Signature {
        @XmlAttribute(name = "ID")
        private String ID;
        @XmlAttribute(name = "Type")
        private String Type;
        @XmlAttribute(name = "BaseLoc")
        private String BaseLoc;
    }
}
