// Stand-in for the vendor's DER helper (fastparser package): DER bytes to a relocated BouncyCastle object, and the
// offset arithmetic of the fast parser (see Item) on single-byte tags and definite lengths.
package xjyb.org.bjca.jce.fastparser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import xjyb.org.bjca.asn1.ASN1InputStream;
import xjyb.org.bjca.asn1.DERObject;

public class DerUtil {

	public static boolean debug = false;

	/** content of the OID id-ct-TSTInfo 1.2.840.113549.1.9.16.1.4 */
	private static final byte[] TST_INFO = { 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 9, 0x10, 1, 4 };

	public static DERObject writeBytesToDERObj(byte[] der) throws IOException {
		return new ASN1InputStream(der).readObject();
	}

	public static DERObject getDerObject(byte[] der) {
		try {
			return writeBytesToDERObj(der);
		} catch (IOException e) {
			throw new IllegalArgumentException("not DER: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the element at in[base + pos]: it.offset = pos + its header size (relative to base), it.length = its
	 * content length, it.tagsize = its header size. Past the end of the input, it becomes an empty Item at pos.
	 */
	public static void computeOffset(byte[] in, Item it, int base, int pos) {
		int p = base + pos + 1;
		if (p >= in.length) {
			it.offset = pos;
			it.length = 0;
			it.tagsize = 0;
			return;
		}
		int len = in[p++] & 0xff;
		if (len > 0x7f) {
			int n = len & 0x7f;
			len = 0;
			for (int i = 0; i < n; i++) {
				len = (len << 8) | (in[p++] & 0xff);
			}
		}
		it.tagsize = p - base - pos;
		it.offset = pos + it.tagsize;
		it.length = len;
	}

	/**
	 * Adds one Item per element in in[off, off + len), with absolute offsets. A BIT STRING's Item starts after its
	 * unused-bits octet.
	 */
	public static void parseSequence(byte[] in, int off, int len, List out) {
		for (int pos = off; pos < off + len;) {
			Item it = new Item();
			computeOffset(in, it, 0, pos);
			pos = it.offset + it.length;
			if (in[it.offset - it.tagsize] == 0x03) {
				it.offset++;
				it.length--;
				it.tagsize++;
			}
			out.add(it);
		}
	}

	/** Adds one Item per element of it's content, each pointing at the whole element (tagsize 0). */
	public static void parseSequence(byte[] in, Item it, List out) {
		List<Item> children = new ArrayList<>();
		parseSequence(in, it.offset, it.length, children);
		for (Item child : children) {
			Item whole = new Item();
			whole.offset = child.offset - child.tagsize;
			whole.length = child.length + child.tagsize;
			out.add(whole);
		}
	}

	/** @return the whole element (header and content); an empty array for an empty Item */
	public static byte[] getItemDataAndTag(byte[] in, Item it) {
		return Arrays.copyOfRange(in, it.offset - it.tagsize, it.offset + it.length);
	}

	/** @return the dotted OID in in[off, off + len): an element starting with the OID, or an OID's content */
	public static String toDERObjectIdentifier(byte[] in, int off, int len) {
		byte[] der;
		if (in[off] == 0x06) {
			Item it = new Item();
			computeOffset(in, it, 0, off);
			der = getItemDataAndTag(in, it);
		} else {
			der = new byte[len + 2];
			der[0] = 0x06;
			der[1] = (byte) len;
			System.arraycopy(in, off, der, 2, len);
		}
		return ASN1ObjectIdentifier.getInstance(der).getId();
	}

	public static boolean isEqual(byte[] a, int aOff, byte[] b, int bOff, int len) {
		return aOff >= 0 && bOff >= 0 && aOff + len <= a.length && bOff + len <= b.length
				&& Arrays.equals(a, aOff, aOff + len, b, bOff, bOff + len);
	}

	/** @return whether the OID whose content starts at in[off] is id-ct-TSTInfo */
	public static boolean isTimeStampContent(byte[] in, int off) {
		return in[off - 1] == TST_INFO.length && isEqual(in, off, TST_INFO, 0, TST_INFO.length);
	}

	public static void printBytes(byte[] in, int off, int len, int perLine) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02x", in[off + i])).append((i + 1) % perLine == 0 ? "\n" : " ");
		}
		System.out.println(sb);
	}

	public static void printItem(byte[] in, Item it) {
		System.out.println(it);
		printBytes(in, it.offset, it.length, 16);
	}

	public static void printItemAndTag(byte[] in, Item it) {
		System.out.println(it);
		printBytes(in, it.offset - it.tagsize, it.length + it.tagsize, 16);
	}
}
