// Stand-in for the vendor's RSA signer over an already computed hash: the hash goes into a DigestInfo (SHA-1 unless a
// SHA256Digest is given) and that into a PKCS#1 v1.5 block, as BouncyCastle's RSADigestSigner does without hashing.
package xjyb.org.bjca.crypto.signers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import xjyb.org.bjca.asn1.DERNull;
import xjyb.org.bjca.asn1.nist.NISTObjectIdentifiers;
import xjyb.org.bjca.asn1.x509.AlgorithmIdentifier;
import xjyb.org.bjca.asn1.x509.DigestInfo;
import xjyb.org.bjca.asn1.x509.X509ObjectIdentifiers;
import xjyb.org.bjca.crypto.CipherParameters;
import xjyb.org.bjca.crypto.CryptoException;
import xjyb.org.bjca.crypto.DataLengthException;
import xjyb.org.bjca.crypto.Digest;
import xjyb.org.bjca.crypto.digests.SHA256Digest;
import xjyb.org.bjca.crypto.encodings.PKCS1Encoding;
import xjyb.org.bjca.crypto.engines.RSABlindedEngine;

public class BJCASigner {

	private final boolean sha256;

	private final PKCS1Encoding rsa = new PKCS1Encoding(new RSABlindedEngine());

	private final ByteArrayOutputStream hash = new ByteArrayOutputStream();

	public BJCASigner() {
		this(null);
	}

	/** the digest only names the hash algorithm: the input is the hash itself */
	public BJCASigner(Digest digest) {
		sha256 = digest instanceof SHA256Digest;
	}

	public void init(boolean forSigning, CipherParameters key) {
		rsa.init(forSigning, key);
		hash.reset();
	}

	public void update(byte[] in, int off, int len) {
		hash.write(in, off, len);
	}

	public byte[] generateSignature() throws CryptoException, DataLengthException {
		byte[] info = digestInfo();
		return rsa.processBlock(info, 0, info.length);
	}

	public boolean verifySignature(byte[] signature) {
		try {
			return Arrays.equals(rsa.processBlock(signature, 0, signature.length), digestInfo());
		} catch (Exception e) {
			return false;
		}
	}

	private byte[] digestInfo() {
		AlgorithmIdentifier alg = new AlgorithmIdentifier(
				sha256 ? NISTObjectIdentifiers.id_sha256 : X509ObjectIdentifiers.id_SHA1, DERNull.INSTANCE);
		return new DigestInfo(alg, hash.toByteArray()).getDEREncoded();
	}
}
