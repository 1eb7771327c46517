/*
 * Parses a DER-decoded electronic seal signature into its parts and re-encodes it. The constructor
 * accepts the standard layout of four or five elements. It also accepts a two-element layout where
 * the certificate and algorithm OID follow the five to-be-signed fields inside the first element.
 * A timestamp wrapped in a tagged object is unwrapped. toSignAsn1 keeps the sequence that TbsSign
 * was built from, and toASN1Primitive writes the fields back in standard order, so a two-element
 * input comes out as the standard layout.
 */
package com.galleto.voucher.signature.seal;

import lombok.Data;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLTaggedObject;

/**
 * 电子签章 基本上是SES_Signature结构
 * 有的数据在 TBS的后面 带了证书、签名算法，顺序是不规范的，整个结构只有两个元素。
 */

@Data
public class SesSignature extends ASN1Object {

    private TbsSign toSign;// 待签名数据
    private ASN1Sequence toSignAsn1;
    private DEROctetString cert;// 电子印章证书
    private ASN1ObjectIdentifier signatureAlgID;// 签名运算时使用的算法
    private DERBitString signature;// 电子签章的数字签名值
    private DERBitString timeStamp;// 时间戳

    /**
     * signature ::= SEQUENCE { toSign ToBeSignedData, certificate Certificate,
     * signatureAlgID AlgorithmIdentifier, signature BIT STRING, timeStamp
     * SignedData OPTIONAL
     * 
     * @param seq
     */
    public SesSignature(ASN1Sequence seq) {
        // Two-element layout: element 0 must hold at least seven items, with the TBS fields at 0
        // to 4, the certificate at 5 and the OID at 6, and element 1 is the signature. Fewer items
        // or other types make the indexing or casts throw. No timestamp is read on this path.
        if (seq.size() == 2) {
            System.out.println("某合作方A,电子签章数据结构有误,只有两个..");
            DLSequence s = ((DLSequence) seq.getObjectAt(0));
            ASN1Encodable[] ensArray = s.toArray();
            // 前五个元素组成待签名数据，第六、七个是证书和签名算法
            ASN1Encodable[] arrayNew = { ensArray[0], ensArray[1], ensArray[2], ensArray[3], ensArray[4] };
            // Only the first five items form the TBS sequence, so toSignAsn1 and later re-encoding
            // exclude the trailing certificate and OID.
            DLSequence newSeq = new DLSequence(arrayNew);
            this.toSign = TbsSign.getInstance(newSeq);
            this.toSignAsn1 = newSeq;

            this.cert = (DEROctetString) ((ASN1Sequence) seq.getObjectAt(0)).getObjectAt(5);
            this.signatureAlgID = (ASN1ObjectIdentifier) ((ASN1Sequence) seq.getObjectAt(0)).getObjectAt(6);
            this.signature = (DERBitString) seq.getObjectAt(1);
            return;
        }

        // Standard layout needs at least four elements. Element 4 is read only when the size is
        // exactly 5, and any elements beyond that are ignored.
        this.toSign = TbsSign.getInstance(seq.getObjectAt(0));
        this.toSignAsn1 = (ASN1Sequence) seq.getObjectAt(0);
        this.cert = (DEROctetString) seq.getObjectAt(1);
        this.signatureAlgID = (ASN1ObjectIdentifier) seq.getObjectAt(2);
        this.signature = (DERBitString) seq.getObjectAt(3);
        if (seq.size() == 5) {
            if (seq.getObjectAt(4) instanceof DERBitString) {
                this.timeStamp = (DERBitString) seq.getObjectAt(4);
            } else if (seq.getObjectAt(4) instanceof DLTaggedObject) {
                // 比标准多包了一层 DLTaggedObject
                DLTaggedObject taggedTimeStamp = ((DLTaggedObject) seq.getObjectAt(4));
                System.out.println("某合作方B....对时间戳多包了一层....");
                // getObject returns the object inside the tag, which must itself be a bit string
                // or the cast fails.
                this.timeStamp = (DERBitString) taggedTimeStamp.getObject();
                System.out.println("某合作方B....对时间戳多包了一层....2");
            }
        }

    }

    public static SesSignature getInstance(Object obj) {
        if (obj instanceof SesSignature) {
            return (SesSignature) obj;
        } else if (obj != null) {
            return new SesSignature(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector encodeVec = new ASN1EncodableVector();
        // The parsed TBS sequence is written back rather than toSign, so a time that TbsSign
        // rewrote keeps its original encoding.
        encodeVec.add(this.toSignAsn1);
        encodeVec.add(this.cert);
        encodeVec.add(this.signatureAlgID);
        encodeVec.add(this.signature);
        if (this.timeStamp != null) {
            encodeVec.add(this.timeStamp);
        }
        return new DERSequence(encodeVec);
    }
}
