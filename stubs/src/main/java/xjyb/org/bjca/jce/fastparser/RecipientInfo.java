// Stand-in for the vendor's fast DER parser (fastparser package): a PKCS#7 RecipientInfo, given the Item of its
// SEQUENCE's content.
package xjyb.org.bjca.jce.fastparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecipientInfo {

	private final Item issuerAndSerialNumber;

	private final byte[] encKey;

	public RecipientInfo(byte[] in, Item it) {
		List<Item> c = new ArrayList<>();
		DerUtil.parseSequence(in, it.offset, it.length, c);
		issuerAndSerialNumber = c.get(1);
		encKey = Arrays.copyOfRange(in, c.get(3).offset, c.get(3).offset + c.get(3).length);
	}

	public Item getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public byte[] getEncKey() {
		return encKey;
	}
}
