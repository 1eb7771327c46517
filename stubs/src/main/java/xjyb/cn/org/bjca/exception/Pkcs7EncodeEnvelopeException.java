// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class Pkcs7EncodeEnvelopeException extends Exception {
	public Pkcs7EncodeEnvelopeException(String message) {
		super(message);
	}
}
