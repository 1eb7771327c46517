// Stand-in for the vendor's fast DER parser (fastparser package): an IssuerAndSerialNumber, given the Item of its
// SEQUENCE's content.
package xjyb.org.bjca.jce.fastparser;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IssuerAndSerialNumber {

	private Item issuer = new Item();

	private SerialNumber serialNumber;

	public IssuerAndSerialNumber(byte[] in, Item it) {
		List<Item> children = new ArrayList<>();
		DerUtil.parseSequence(in, it.offset, it.length, children);
		issuer = children.get(0);
		Item sn = children.get(1);
		serialNumber = new SerialNumber(Arrays.copyOfRange(in, sn.offset, sn.offset + sn.length));
	}

	/** the issuer Name (content Item) */
	public Item getIssuer() {
		return issuer;
	}

	public SerialNumber getSerialNumber() {
		return serialNumber;
	}

	/** the serial number: the INTEGER's content and its value */
	public static class SerialNumber {

		private final byte[] sn;

		SerialNumber(byte[] sn) {
			this.sn = sn;
		}

		public byte[] getSn() {
			return sn;
		}

		public BigInteger getSerialNumber() {
			return new BigInteger(sn);
		}
	}
}
