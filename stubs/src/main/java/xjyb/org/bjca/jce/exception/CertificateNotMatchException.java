// Stand-in for the vendor's checked exception of the same name (xjyb.org.bjca.jce).
package xjyb.org.bjca.jce.exception;

public class CertificateNotMatchException extends Exception {
	public CertificateNotMatchException(String message) {
		super(message);
	}
}
