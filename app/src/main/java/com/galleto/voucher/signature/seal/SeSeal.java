/*
 * Wraps an ASN.1 seal structure made of seal info, certificate, signature algorithm identifier and
 * signed value. It accepts either a flat four-element sequence or a two-element one whose second
 * item nests the last three. getInstance builds it from any object ASN1Sequence can read, and
 * toASN1Primitive always writes the flat four-element form.
 */
package com.galleto.voucher.signature.seal;

import java.io.IOException;
import java.util.Enumeration;

import lombok.Data;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSequence;

/**
 * 电子印章数据存储结构
 *
 */
@Data
public class SeSeal extends  ASN1Object {

    private  SesSealInfo eSealInfo;

    /**
     * Encoded bytes of the first element as parsed; this stays null if encoding throws.
     */
    private byte[] sealInfoBytes;
    private DEROctetString cert;
    private ASN1ObjectIdentifier signAlgID;
    private DERBitString signedValue;

    private SeSeal(ASN1Sequence sequence) {
        Enumeration eSealObject = sequence.getObjects();
        Object object = eSealObject.nextElement();
        this.eSealInfo = SesSealInfo.getInstance(object);
        try {
            this.sealInfoBytes= ASN1Sequence.getInstance(object).getEncoded();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With any other size, the second element must be a sequence holding certificate,
        // algorithm identifier and signed value in that order, or the casts fail.
        if (sequence.size() == 4) {
            this.cert = (DEROctetString)eSealObject.nextElement();
            this.signAlgID = (ASN1ObjectIdentifier)eSealObject.nextElement();
            this.signedValue = (DERBitString)eSealObject.nextElement();
        } else {
            System.out.println("中信的签章数据结构有误.size="+sequence.size());
            // 中信的签章格式有误，重新组装
            DLSequence secondDerObject = (DLSequence)eSealObject.nextElement();
            this.cert = (DEROctetString)secondDerObject.getObjectAt(0);
            this.signAlgID = (ASN1ObjectIdentifier)secondDerObject.getObjectAt(1);
            this.signedValue = (DERBitString)secondDerObject.getObjectAt(2);
        }
    }

    public static SeSeal getInstance(Object object) {
        if (object instanceof SeSeal) {
            return (SeSeal)object;
        } else {
            // Null input yields null, and an existing SeSeal is returned unchanged.
            return object != null ? new SeSeal(ASN1Sequence.getInstance(object)) : null;
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(this.eSealInfo);
        v.add(this.cert);
        v.add(this.signAlgID);
        v.add(this.signedValue);
        return new DERSequence(v);
    }
}
