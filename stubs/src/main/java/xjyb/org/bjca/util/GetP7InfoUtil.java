// Stand-in for the vendor's PKCS#7 reader: the parts of the first signer of a SignedData (PKCS#7 or GM/T 0010 SM2),
// read with BouncyCastle. The signed attributes are given as the bytes they appear in, under the SET tag: the bytes
// that the signature covers.
package xjyb.org.bjca.util;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Certificate;

public class GetP7InfoUtil {

	/**
	 * @return [0] the signer's certificate, [1] the signature, [2] the signed attributes as a DER SET (null if none),
	 *         [3] the messageDigest attribute, [4] the attached content, [5] the timestamp token of the unsigned
	 *         attributes; each null when absent
	 */
	public static byte[][] getAttributeSignValueAndCert(byte[] p7) throws IOException {
		byte[][] info = new byte[6][];
		ASN1Sequence signedData = ASN1Sequence.getInstance(
				((ASN1TaggedObject) ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(p7)).getObjectAt(1)).getObject());
		ASN1Sequence encap = ASN1Sequence.getInstance(signedData.getObjectAt(2));
		if (encap.size() > 1) {
			info[4] = ASN1OctetString.getInstance(((ASN1TaggedObject) encap.getObjectAt(1)).getObject()).getOctets();
		}
		ASN1Set signers = ASN1Set.getInstance(signedData.getObjectAt(signedData.size() - 1));
		ASN1Sequence signer = ASN1Sequence.getInstance(signers.getObjectAt(0));
		IssuerAndSerialNumber sid = IssuerAndSerialNumber.getInstance(signer.getObjectAt(1));
		for (Enumeration<?> e = signedData.getObjects(); e.hasMoreElements();) {
			ASN1Encodable part = (ASN1Encodable) e.nextElement();
			if (part instanceof ASN1TaggedObject && ((ASN1TaggedObject) part).getTagNo() == 0) {
				for (ASN1Encodable cert : ASN1Set.getInstance((ASN1TaggedObject) part, false)) {
					Certificate c = Certificate.getInstance(cert);
					if (info[0] == null || c.getSerialNumber().equals(sid.getSerialNumber())
							&& c.getIssuer().equals(sid.getName())) {
						info[0] = c.getEncoded();
					}
				}
			}
		}
		int i = 3;
		if (signer.getObjectAt(i) instanceof ASN1TaggedObject) {
			info[2] = signer.getObjectAt(i++).toASN1Primitive().getEncoded();
			info[2][0] = 0x31;
			info[3] = attribute(ASN1Set.getInstance(ASN1Primitive.fromByteArray(info[2])), CMSAttributes.messageDigest);
		}
		info[1] = ASN1OctetString.getInstance(signer.getObjectAt(i + 1)).getOctets();
		if (signer.size() > i + 2) {
			info[5] = attribute(ASN1Set.getInstance((ASN1TaggedObject) signer.getObjectAt(i + 2), false),
					PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
		}
		return info;
	}

	/** @return the dotted OID of the first signer's digest algorithm */
	public static String getDigestAlgorithm(byte[] p7) {
		return SignerInfo.getInstance(SignedData.getInstance(ContentInfo.getInstance(p7).getContent()).getSignerInfos()
				.getObjectAt(0)).getDigestAlgorithm().getAlgorithm().getId();
	}

	/** the encoding of the attribute's (first) value: an OCTET STRING's content, else the whole value */
	private static byte[] attribute(ASN1Set attributes, ASN1Encodable type) throws IOException {
		for (ASN1Encodable a : attributes) {
			Attribute attribute = Attribute.getInstance(a);
			if (attribute.getAttrType().equals(type)) {
				ASN1Encodable value = attribute.getAttrValues().getObjectAt(0);
				return value instanceof ASN1OctetString ? ((ASN1OctetString) value).getOctets()
						: value.toASN1Primitive().getEncoded();
			}
		}
		return null;
	}
}
