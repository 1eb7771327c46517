// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class GetCertInfoException extends Exception {
	public GetCertInfoException(String message) {
		super(message);
	}
}
