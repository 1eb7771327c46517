/*
 * Reads the to-be-signed part of a seal signature by position: version, seal, signing time, data
 * hash, property info, then optional extra data. A signing time stored as a bit string with a
 * two-digit year is turned into a GeneralizedTime. The constructor is private, so getInstance is
 * the entry point. toASN1Primitive writes the fields back in the same order as DER.
 */
package com.galleto.voucher.signature.seal;

import java.util.Enumeration;

import lombok.Data;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;

@Data
public class TbsSign extends ASN1Object {
    /**
     * 签章数据版本号
     */
    private ASN1Integer version;

    /**
     * 印章信息
     */
    private SeSeal eseal;

    /**
     * 签名时间 GeneralizedTime格式
     */
    private ASN1GeneralizedTime timeInfo;

    /**
     * 原文的hash
     */
    private DERBitString dataHash;

    /**
     * 原文属性信息，IA5String
     */
    private DERIA5String propertyInfo;

    /**
     * 附加信息
     */
    private DERIA5String extDatas;

    private TbsSign(ASN1Sequence seq) {
        // Fields are consumed in fixed order. Fewer than five elements throws
        // NoSuchElementException, and an unexpected type throws ClassCastException.
        Enumeration e = seq.getObjects();
        this.version = ((ASN1Integer) e.nextElement());
        this.eseal = SeSeal.getInstance(e.nextElement());
        Object _timeInfo = e.nextElement();

        // If the third element is neither type, timeInfo stays null.
        if (_timeInfo instanceof ASN1GeneralizedTime) {
            this.timeInfo = (ASN1GeneralizedTime) _timeInfo;
        } else if (_timeInfo instanceof DERBitString) {
            // 时间被存成了DERBitString，且缺少年份的前两位
            System.out.println("某合作方A的数据结构有误...把ASN1GeneralizedTime存成DERBitString格式 ");
            DERBitString derbs = (DERBitString) _timeInfo;
            // Decoded with the platform default charset. For example, "230105120000Z" becomes
            // "20230105120000Z". A string that still does not parse makes the ASN1GeneralizedTime
            // constructor throw.
            String time = new String(derbs.getBytes());
            System.out.println("某合作方A的数据结构有误..time=" + time);
            this.timeInfo = new ASN1GeneralizedTime("20" + time);
        }

        this.dataHash = ((DERBitString) e.nextElement());
        this.propertyInfo = ((DERIA5String) e.nextElement());
        // Only a sixth element is read as extDatas, and anything after it is ignored.
        if (e.hasMoreElements()) {
            this.extDatas = ((DERIA5String) e.nextElement());
        }
    }

    /**
     * Returns an existing TbsSign unchanged and returns null for null. Anything else must convert
     * to a sequence.
     */
    public static TbsSign getInstance(ASN1Encodable obj) {
        if ((obj instanceof TbsSign)) {
            return (TbsSign) obj;
        }
        if (obj != null) {
            return new TbsSign(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector encodeVec = new ASN1EncodableVector();
        encodeVec.add(this.version);
        encodeVec.add(this.eseal);
        encodeVec.add(this.timeInfo);
        encodeVec.add(this.dataHash);
        encodeVec.add(this.propertyInfo);
        // Extra data is optional, so a null value is omitted and the output then has five
        // elements.
        if (this.extDatas != null) {
            encodeVec.add(this.extDatas);
        }
        return new DERSequence(encodeVec);

    }

}
