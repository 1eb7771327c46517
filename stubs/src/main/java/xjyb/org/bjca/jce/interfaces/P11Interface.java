// Stand-in for the vendor's PKCS#11 token interface. The library's caller hands in the implementation (the token);
// the toolkit has none of its own.
package xjyb.org.bjca.jce.interfaces;

import xjyb.org.bjca.jce.exception.P11ConnectException;

public interface P11Interface {

	/** RSA private-key decryption (PKCS#1 v1.5) with the key in the container */
	byte[] priKeyDecryptByRsa(String container, int keyType, byte[] encrypted) throws P11ConnectException;

	/** RSA PKCS#1 v1.5 signature of an already computed hash */
	byte[] signByRsa(byte[] hash, String container, int keyType) throws P11ConnectException;

	/** RSA PKCS#1 v1.5 signature of the data's SHA-1 hash */
	byte[] signByRsaSha1(byte[] data, String container, int keyType) throws P11ConnectException;
}
