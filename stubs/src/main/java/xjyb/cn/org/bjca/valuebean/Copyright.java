// Stand-in for the vendor's copyright-certificate value: the value of the second signed attribute of a signature with
// a copyright certificate, a SEQUENCE of eight items in the order of the getters (strings, times, or a hash as an
// OCTET STRING, given in Base64). It is only reported.
package xjyb.cn.org.bjca.valuebean;

import xjyb.org.bjca.asn1.ASN1OctetString;
import xjyb.org.bjca.asn1.DEREncodable;
import xjyb.org.bjca.asn1.DERGeneralizedTime;
import xjyb.org.bjca.asn1.DERSequence;
import xjyb.org.bjca.asn1.DERString;
import xjyb.org.bjca.util.encoders.Base64;

public class Copyright {

	private final String[] items = new String[8];

	public Copyright(DERSequence value) {
		for (int i = 0; i < items.length && i < value.size(); i++) {
			items[i] = text(value.getObjectAt(i));
		}
	}

	private static String text(DEREncodable item) {
		if (item instanceof DERString) {
			return ((DERString) item).getString();
		}
		if (item instanceof DERGeneralizedTime) {
			return ((DERGeneralizedTime) item).getTime();
		}
		if (item instanceof ASN1OctetString) {
			return new String(Base64.encode(((ASN1OctetString) item).getOctets()));
		}
		return item.toString();
	}

	public String getDci() {
		return items[0];
	}

	public String getAppName() {
		return items[1];
	}

	public String getVersion() {
		return items[2];
	}

	public String getAuthor() {
		return items[3];
	}

	public String getDevelopTimeString() {
		return items[4];
	}

	public String getIssueTimeString() {
		return items[5];
	}

	public String getPublicTimeString() {
		return items[6];
	}

	public String getPdfHash() {
		return items[7];
	}
}
