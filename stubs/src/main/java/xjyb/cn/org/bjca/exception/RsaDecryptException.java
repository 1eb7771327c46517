// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class RsaDecryptException extends Exception {
	public RsaDecryptException(String message) {
		super(message);
	}
}
