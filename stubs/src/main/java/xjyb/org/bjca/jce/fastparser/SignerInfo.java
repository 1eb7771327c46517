// Stand-in for the vendor's fast DER parser (fastparser package): a PKCS#7 SignerInfo, given the offset and length of
// the whole element. The Items are content Items; getAaSequence points at the whole [0] element (tagsize 0).
package xjyb.org.bjca.jce.fastparser;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignerInfo {

	private int version;

	private Item issuerAndSerialNumber = new Item();

	private Item digestAlgorithm = new Item();

	private Item authenticatedAttributes = new Item();

	private Item aaSequence = new Item();

	private Item digestEncryptionAlgorithm = new Item();

	private Item encryptedDigest = new Item();

	private Item unauthenticatedAttributes = new Item();

	public SignerInfo(byte[] in, int offset, int length) {
		Item seq = new Item();
		DerUtil.computeOffset(in, seq, 0, offset);
		List<Item> c = new ArrayList<>();
		DerUtil.parseSequence(in, seq.offset, seq.length, c);
		version = new BigInteger(Arrays.copyOfRange(in, c.get(0).offset, c.get(0).offset + c.get(0).length)).intValue();
		issuerAndSerialNumber = c.get(1);
		digestAlgorithm = c.get(2);
		int i = 3;
		if (tag(in, c.get(i)) == 0xa0) {
			authenticatedAttributes = c.get(i++);
			List<Item> whole = new ArrayList<>();
			DerUtil.parseSequence(in, seq, whole);
			aaSequence = whole.get(3);
		}
		digestEncryptionAlgorithm = c.get(i++);
		encryptedDigest = c.get(i++);
		if (i < c.size() && tag(in, c.get(i)) == 0xa1) {
			unauthenticatedAttributes = c.get(i);
		}
	}

	private static int tag(byte[] in, Item it) {
		return in[it.offset - it.tagsize] & 0xff;
	}

	public int getSignerInfoVersion() {
		return version;
	}

	public Item getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}

	public Item getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public Item getAuthenticatedAttributes() {
		return authenticatedAttributes;
	}

	public Item getAaSequence() {
		return aaSequence;
	}

	public Item getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}

	public Item getEncryptedDigest() {
		return encryptedDigest;
	}

	public Item getUnauthenticatedAttributes() {
		return unauthenticatedAttributes;
	}
}
