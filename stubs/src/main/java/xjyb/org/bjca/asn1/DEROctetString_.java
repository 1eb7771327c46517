// Stand-in for the vendor's addition to the relocated BouncyCastle ASN.1 package: an OCTET STRING under the implicit
// tag [0] (80 len data), the encryptedContent of an EncryptedContentInfo.
package xjyb.org.bjca.asn1;

public class DEROctetString_ extends DERTaggedObject {

	public DEROctetString_(byte[] data) {
		super(false, 0, new DEROctetString(data));
	}
}
