// Stand-in for the vendor's checked exception: the PKCS#11 token handed in by the caller could not be reached.
package xjyb.org.bjca.jce.exception;

public class P11ConnectException extends Exception {
	public P11ConnectException(String message) {
		super(message);
	}
}
