// Stand-in for the vendor's fast DER parser (fastparser package): the serial number and issuer of an X.509
// certificate, given the Item of the whole certificate (offset at its tag).
package xjyb.org.bjca.jce.fastparser;

import java.util.ArrayList;
import java.util.List;

public class FX509Certificate {

	private Item serialNumber;

	private Item issuer;

	public FX509Certificate(byte[] in, Item cert) {
		Item seq = new Item();
		DerUtil.computeOffset(in, seq, 0, cert.offset);
		Item tbs = new Item();
		DerUtil.computeOffset(in, tbs, 0, seq.offset);
		List<Item> c = new ArrayList<>();
		DerUtil.parseSequence(in, tbs.offset, tbs.length, c);
		int i = (in[c.get(0).offset - c.get(0).tagsize] & 0xff) == 0xa0 ? 1 : 0; // [0] version
		serialNumber = c.get(i);
		Item name = c.get(i + 2);
		issuer = new Item();
		issuer.offset = name.offset - name.tagsize;
		issuer.length = name.length + name.tagsize;
	}

	/** the INTEGER's content */
	public Item getSerialNumber() {
		return serialNumber;
	}

	/** the whole issuer Name (offset at its tag, tagsize 0) */
	public Item getIssuer() {
		return issuer;
	}
}
