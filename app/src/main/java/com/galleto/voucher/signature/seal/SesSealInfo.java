/*
 * Wraps an ASN.1 sequence as an SES_SealInfo, decoding only element 2 as the seal property;
 * toASN1Primitive returns the original sequence unchanged.
 */
package com.galleto.voucher.signature.seal;

import lombok.Data;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * 印章信息 SES_SealInfo（GB/T 38540）：header, esID, property, picture, extDatas
 */
@Data
public class SesSealInfo extends ASN1Object {

    private ASN1Sequence sequence;

    /**
     * 印章属性
     */
    private SesEsPropertyInfo property;

    private SesSealInfo(ASN1Sequence sequence) {
        this.sequence = sequence;
        // Index 2 matches the header, esID, property order; a sequence with fewer than three
        // elements makes getObjectAt throw.
        this.property = SesEsPropertyInfo.getInstance(sequence.getObjectAt(2));
    }

    public static SesSealInfo getInstance(Object object) {
        if (object instanceof SesSealInfo) {
            return (SesSealInfo) object;
        }
        // An existing SesSealInfo is returned as is, and null input gives null.
        return object != null ? new SesSealInfo(ASN1Sequence.getInstance(object)) : null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return sequence;
    }
}
