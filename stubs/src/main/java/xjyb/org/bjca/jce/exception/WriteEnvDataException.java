// Stand-in for the vendor's checked exception of the same name (xjyb.org.bjca.jce).
package xjyb.org.bjca.jce.exception;

public class WriteEnvDataException extends Exception {
	public WriteEnvDataException(String message) {
		super(message);
	}
}
