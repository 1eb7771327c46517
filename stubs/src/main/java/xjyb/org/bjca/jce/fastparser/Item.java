// Stand-in for the vendor's fast DER parser (fastparser package): one element of a DER buffer. Mostly offset is where
// the content begins, length the content length and tagsize the header size, so the whole element is
// [offset - tagsize, offset + length); the few Items that point at a whole element say so where they are made.
package xjyb.org.bjca.jce.fastparser;

public class Item {

	public int offset;

	public int length;

	public int tagsize;

	public Item() {
	}

	public Item(Item it) {
		offset = it.offset;
		length = it.length;
		tagsize = it.tagsize;
	}

	public String toString() {
		return "Item(offset=" + offset + ", length=" + length + ", tagsize=" + tagsize + ")";
	}
}
