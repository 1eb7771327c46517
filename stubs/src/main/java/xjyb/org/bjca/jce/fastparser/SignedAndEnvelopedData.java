// Stand-in for the vendor's fast DER parser (fastparser package): a PKCS#7 SignedAndEnvelopedData, given an Item whose
// offset is at the SEQUENCE's tag. Absent certificates or CRLs give empty Items.
package xjyb.org.bjca.jce.fastparser;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SignedAndEnvelopedData {

	private final Vector recipientInfo = new Vector();

	private final EncryptedContentInfo encryptedContentInfo;

	private Item certificates = new Item();

	private Item crls = new Item();

	private final Item signerInfos;

	public SignedAndEnvelopedData(byte[] in, Item contents) {
		Item seq = new Item();
		DerUtil.computeOffset(in, seq, 0, contents.offset);
		List<Item> c = new ArrayList<>();
		DerUtil.parseSequence(in, seq.offset, seq.length, c);
		List<Item> recipients = new ArrayList<>();
		DerUtil.parseSequence(in, c.get(1).offset, c.get(1).length, recipients);
		for (Item it : recipients) {
			recipientInfo.add(new RecipientInfo(in, it));
		}
		encryptedContentInfo = new EncryptedContentInfo(in, c.get(3));
		for (Item it : c.subList(4, c.size() - 1)) {
			if (in[it.offset - it.tagsize] == (byte) 0xa0) {
				certificates = it;
			} else {
				crls = it;
			}
		}
		signerInfos = c.get(c.size() - 1);
	}

	/** the RecipientInfo of each recipient */
	public Vector getRecipientInfo() {
		return recipientInfo;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public Item getCertificates() {
		return certificates;
	}

	public Item getCrls() {
		return crls;
	}

	/** the content of the SET of SignerInfos */
	public Item getSignerInfos() {
		return signerInfos;
	}
}
