// Stand-in for the vendor's checked exception of the same name (xjyb.org.bjca.jce).
package xjyb.org.bjca.jce.exception;

public class EncryptKeyException extends Exception {
	public EncryptKeyException(String message) {
		super(message);
	}
}
