// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class XmlSignException extends Exception {
	public XmlSignException(String message) {
		super(message);
	}
}
