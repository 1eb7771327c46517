// Stand-in for the vendor's software SM4 library: SM4 with PKCS#5/#7 padding, mode 2 CBC (16-byte iv), mode 1 ECB; the
// same software SM4 (BouncyCastle) as the crypto card stand-in's.
package xjyb.org.bjca.sm4soft.crypto;

import org.bouncycastle.crypto.InvalidCipherTextException;

import xjyb.com.sansec.device.local.WrapCard;

public class SM4Crypto {

	private static final int SM4 = 0x1002;

	private final WrapCard sm4 = new WrapCard();

	public byte[] encrypt_pkcs5(int mode, byte[] key, byte[] iv, byte[] data) throws InvalidCipherTextException {
		return sm4.sm4Encrypt(SM4, true, key, mode == 2 ? iv : null, data);
	}

	public byte[] decrypt_pkcs5(int mode, byte[] key, byte[] iv, byte[] data) throws InvalidCipherTextException {
		return sm4.sm4Decrypt(SM4, true, key, mode == 2 ? iv : null, data);
	}

	/** the same decryption, for envelopes made by the JIT toolkit */
	public byte[] decrypt_pkcs5_forJit(int mode, byte[] key, byte[] iv, byte[] data) throws InvalidCipherTextException {
		return decrypt_pkcs5(mode, key, iv, data);
	}
}
