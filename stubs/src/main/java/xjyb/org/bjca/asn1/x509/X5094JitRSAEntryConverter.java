// Stand-in for the vendor's DN value encoder of the JIT request forms: printable values as PrintableString,
// e-mail and domain components as IA5String, the rest as UTF8String.
package xjyb.org.bjca.asn1.x509;

import xjyb.org.bjca.asn1.DERIA5String;
import xjyb.org.bjca.asn1.DERObject;
import xjyb.org.bjca.asn1.DERObjectIdentifier;
import xjyb.org.bjca.asn1.DERPrintableString;
import xjyb.org.bjca.asn1.DERUTF8String;

public class X5094JitRSAEntryConverter extends X509NameEntryConverter {

	public DERObject getConvertedValue(DERObjectIdentifier oid, String value) {
		if (oid.equals(X509Name.EmailAddress) || oid.equals(X509Name.DC)) {
			return new DERIA5String(value);
		}
		return canBePrintable(value) ? new DERPrintableString(value) : new DERUTF8String(value);
	}
}
