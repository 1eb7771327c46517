// Stand-in for the vendor's fast DER parser (fastparser package): a PKCS#7 ContentInfo holding signed-and-enveloped
// data (PKCS#7 1.2.840.113549.1.7.4 or GM/T 0010 1.2.156.10197.6.1.4.2.4).
package xjyb.org.bjca.jce.fastparser;

public class FastPkcs7 {

	private int contentType;

	private SignedAndEnvelopedData signedAndEnvelopedData;

	/** @return whether the input is a ContentInfo of signed-and-enveloped data */
	public boolean pkcs7Data(byte[] input) {
		try {
			Item it = new Item();
			DerUtil.computeOffset(input, it, 0, 0);
			DerUtil.computeOffset(input, it, 0, it.offset);
			String oid = DerUtil.toDERObjectIdentifier(input, it.offset, it.length);
			contentType = Integer.parseInt(oid.substring(oid.lastIndexOf('.') + 1));
			if (contentType != 4) {
				return false;
			}
			DerUtil.computeOffset(input, it, 0, it.offset + it.length);
			signedAndEnvelopedData = new SignedAndEnvelopedData(input, it);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** the last arc of the content type's OID: 1 data, 2 signed, 3 enveloped, 4 signed and enveloped data, … */
	public int getContentType() {
		return contentType;
	}

	public SignedAndEnvelopedData getSignedAndEnvelopedData() {
		return signedAndEnvelopedData;
	}
}
