/*
 * Holds the seal property fields of a seal info sequence: type, name, certificate list type,
 * certificates, and creation and validity times. The constructor reads either the standard
 * seven-element layout with GeneralizedTime values, or a six-element layout that omits the
 * certificate list type and uses UTCTime, and turns the latter into the standard field types.
 * getInstance wraps any object ASN1Sequence can read. toASN1Primitive writes the seven-element
 * form, so six-element input is re-encoded with the filled-in fields.
 */
package com.galleto.voucher.signature.seal;

import java.util.Enumeration;
import java.util.List;

import lombok.Data;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.Certificate;

@Data
public class SesEsPropertyInfo extends ASN1Object {
    /**
     *  印章类型
     */
    private ASN1Integer type;
    /**
     *  印章名称
     */
    private DERUTF8String name;
    /**
     *  签章者证书类型
     */
    private ASN1Integer certListType;
    /**
     *  签章者证书列表
     */
    private ASN1Sequence certs;

    private List<Certificate> certificateList = null;
    /**
     *  签章者证书摘要列表
     */
    private ASN1Set certDigestList = null;

    /**
     * 印章的创建时间（YYYYMMDDHHmmss）
     */
    private ASN1GeneralizedTime createDate;
    /**
     *  签章有效期起始时间（YYYYMMDDHHmmss）
     */
    private ASN1GeneralizedTime validStart;
    /**
     *  签章有效期结束时间（YYYYMMDDHHmmss）
     */
    private ASN1GeneralizedTime validEnd;

    private SesEsPropertyInfo(ASN1Sequence sequence) {
        // The alternative layout is recognised only by a size of six plus a sequence at index 2
        // and a UTCTime at index 3; any other input takes the standard path.
        if (sequence.size() == 6 && (sequence.getObjectAt(2) instanceof DLSequence) && (sequence.getObjectAt(3) instanceof ASN1UTCTime)
        ) {
            // 中信数据结构有误：缺少certListType，时间为UTCTime
            System.out.println("中信的数据结构有误,少了certListType...");
            type = (ASN1Integer)sequence.getObjectAt(0);
            name = (DERUTF8String)sequence.getObjectAt(1);
            // The missing certificate list type is filled in as 1.
            certListType = new  ASN1Integer(1L);
            certs = ASN1Sequence.getInstance(sequence.getObjectAt(2));
            ASN1UTCTime utcCreateTime = (ASN1UTCTime)sequence.getObjectAt(3);
            ASN1UTCTime utcValidStart = (ASN1UTCTime)sequence.getObjectAt(4);
            ASN1UTCTime utcValidEnd = (ASN1UTCTime)sequence.getObjectAt(5);
            System.out.println("utcCreateTime= "+ utcCreateTime);
            System.out.println("utcValidStart= "+utcValidStart);
            System.out.println("utcValidEnd= "+utcValidEnd);
            // UTCTime text carries a two-digit year, so prefixing 20 turns YYMMDDhhmmssZ into
            // 20YYMMDDhhmmssZ, a four-digit-year string that the GeneralizedTime constructor
            // accepts.
            String createDateStr = "20" + utcCreateTime.toString();
            String validStartStr = "20" + utcValidStart.toString();
            String validEndStr = "20" + utcValidEnd.toString();
            createDate = new ASN1GeneralizedTime(createDateStr);
            validStart = new ASN1GeneralizedTime(validStartStr);
            validEnd = new ASN1GeneralizedTime(validEndStr);
        } else {
            // Elements are read strictly in order, so a sequence with fewer than seven items, or a
            // different type at any position, fails with an exception from the enumeration or a
            // cast.
            Enumeration eSealObject = sequence.getObjects();
            this.type = (ASN1Integer)eSealObject.nextElement();
            this.name = (DERUTF8String)eSealObject.nextElement();
            this.certListType = (ASN1Integer)eSealObject.nextElement();
            this.certs = ASN1Sequence.getInstance(eSealObject.nextElement());
            Enumeration certEnum = this.certs.getObjects();

            if (certEnum.hasMoreElements()) {
            }

            this.createDate = (ASN1GeneralizedTime)eSealObject.nextElement();
            this.validStart = (ASN1GeneralizedTime)eSealObject.nextElement();
            this.validEnd = (ASN1GeneralizedTime)eSealObject.nextElement();

        }
    }

    public static SesEsPropertyInfo getInstance(Object object) {
        if (object instanceof SesEsPropertyInfo) {
            return (SesEsPropertyInfo)object;
        }
        return object != null ? new SesEsPropertyInfo(ASN1Sequence.getInstance(object)) : null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(type);
        v.add(name);
        v.add(certListType);
        v.add(certs);
        v.add(createDate);
        v.add(validStart);
        v.add(validEnd);

        return new DERSequence(v);
    }
}
