// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class EncryptDataException extends Exception {
	public EncryptDataException(String message) {
		super(message);
	}
}
