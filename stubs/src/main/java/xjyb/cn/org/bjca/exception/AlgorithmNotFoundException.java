// Stand-in for the vendor's checked exception of the same name (xjyb crypto toolkit).
package xjyb.cn.org.bjca.exception;

public class AlgorithmNotFoundException extends Exception {
	public AlgorithmNotFoundException(String message) {
		super(message);
	}

	public AlgorithmNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
