// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class Base64Exception extends Exception {
	public Base64Exception(String message) {
		super(message);
	}
}
