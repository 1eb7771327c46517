// Stand-in for the vendor's DER helper (fastparser package): DER bytes to a relocated BouncyCastle object.
package xjyb.org.bjca.jce.fastparser;

import java.io.IOException;

import xjyb.org.bjca.asn1.ASN1InputStream;
import xjyb.org.bjca.asn1.DERObject;

public class DerUtil {

	public static DERObject writeBytesToDERObj(byte[] der) throws IOException {
		return new ASN1InputStream(der).readObject();
	}

	public static DERObject getDerObject(byte[] der) {
		try {
			return writeBytesToDERObj(der);
		} catch (IOException e) {
			throw new IllegalArgumentException("not DER: " + e.getMessage(), e);
		}
	}
}
