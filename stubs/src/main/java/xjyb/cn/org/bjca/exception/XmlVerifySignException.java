// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class XmlVerifySignException extends Exception {
	public XmlVerifySignException(String message) {
		super(message);
	}
}
