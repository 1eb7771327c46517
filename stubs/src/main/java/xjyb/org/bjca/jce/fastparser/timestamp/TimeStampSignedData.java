// Stand-in for the vendor's fast DER parser (fastparser package): the SignedData of a timestamp token, given an Item
// whose offset is at the SEQUENCE's tag. The collections hold one content Item per element.
package xjyb.org.bjca.jce.fastparser.timestamp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import xjyb.org.bjca.jce.fastparser.DerUtil;
import xjyb.org.bjca.jce.fastparser.Item;

public class TimeStampSignedData {

	private final int version;

	private final List digestAlgorithms = new ArrayList();

	private final TimeStampContentInfo contentInfo;

	private final List certificates = new ArrayList();

	private final List crls = new ArrayList();

	private final List signerInfos = new ArrayList();

	public TimeStampSignedData(byte[] in, Item contents) {
		Item seq = new Item();
		DerUtil.computeOffset(in, seq, 0, contents.offset);
		List<Item> c = new ArrayList<>();
		DerUtil.parseSequence(in, seq.offset, seq.length, c);
		version = new BigInteger(Arrays.copyOfRange(in, c.get(0).offset, c.get(0).offset + c.get(0).length)).intValue();
		DerUtil.parseSequence(in, c.get(1).offset, c.get(1).length, digestAlgorithms);
		contentInfo = new TimeStampContentInfo(in, c.get(2));
		for (Item it : c.subList(3, c.size() - 1)) {
			DerUtil.parseSequence(in, it.offset, it.length, in[it.offset - it.tagsize] == (byte) 0xa0 ? certificates : crls);
		}
		Item last = c.get(c.size() - 1);
		DerUtil.parseSequence(in, last.offset, last.length, signerInfos);
	}

	public int getVersion() {
		return version;
	}

	public TimeStampContentInfo getContentInfo() {
		return contentInfo;
	}

	public Collection getDigestAlgorithms() {
		return digestAlgorithms;
	}

	public Collection getCertificates() {
		return certificates;
	}

	public Collection getCrls() {
		return crls;
	}

	public Collection getSignerInfos() {
		return signerInfos;
	}
}
