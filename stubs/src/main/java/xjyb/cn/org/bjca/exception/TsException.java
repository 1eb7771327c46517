// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class TsException extends Exception {
	public TsException(String message) {
		super(message);
	}

	public TsException(String message, Throwable cause) {
		super(message, cause);
	}
}
