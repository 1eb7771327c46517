// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class HashException extends Exception {
	public HashException(String message) {
		super(message);
	}
}
