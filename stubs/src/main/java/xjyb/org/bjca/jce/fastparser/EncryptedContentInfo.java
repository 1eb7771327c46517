// Stand-in for the vendor's fast DER parser (fastparser package): a PKCS#7 EncryptedContentInfo, given the Item of its
// SEQUENCE's content. getContentEncryptionAlgorithm points at the whole AlgorithmIdentifier (tagsize 0).
package xjyb.org.bjca.jce.fastparser;

import java.util.ArrayList;
import java.util.List;

public class EncryptedContentInfo {

	private final Item contentEncryptionAlgorithm = new Item();

	private Item ivParameter = new Item();

	private Item encryptedContent = new Item();

	public EncryptedContentInfo(byte[] in, Item it) {
		List<Item> c = new ArrayList<>();
		DerUtil.parseSequence(in, it.offset, it.length, c);
		Item alg = c.get(1);
		contentEncryptionAlgorithm.offset = alg.offset - alg.tagsize;
		contentEncryptionAlgorithm.length = alg.length + alg.tagsize;
		List<Item> algParts = new ArrayList<>();
		DerUtil.parseSequence(in, alg.offset, alg.length, algParts);
		if (algParts.size() > 1) {
			ivParameter = algParts.get(1);
		}
		if (c.size() > 2) {
			encryptedContent = c.get(2);
		}
	}

	public Item getContentEncryptionAlgorithm() {
		return contentEncryptionAlgorithm;
	}

	/** the algorithm's parameters (content Item), an empty Item when it has none */
	public Item getIvParameter() {
		return ivParameter;
	}

	public Item getEncryptedContent() {
		return encryptedContent;
	}
}
