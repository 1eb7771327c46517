// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class Pkcs7VerifySignException extends Exception {
	public Pkcs7VerifySignException(String message) {
		super(message);
	}

	public Pkcs7VerifySignException(String message, Throwable cause) {
		super(message, cause);
	}
}
