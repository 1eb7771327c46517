// Stand-in for the vendor's checked exception of the same name (xjyb.org.bjca.jce).
package xjyb.org.bjca.jce.exception;

public class AlgorithmNotFoundException extends Exception {
	public AlgorithmNotFoundException(String message) {
		super(message);
	}
}
