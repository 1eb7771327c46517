// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class Pkcs7DecodeEnvelopeException extends Exception {
	public Pkcs7DecodeEnvelopeException(String message) {
		super(message);
	}
}
