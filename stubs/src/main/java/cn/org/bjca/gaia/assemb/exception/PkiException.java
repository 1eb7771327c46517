package cn.org.bjca.gaia.assemb.exception;

/**
 * Stand-in for the vendor's PKI exception: the message starts with the error code.
 */
public class PkiException extends Exception {

    public PkiException(String errorCode, String message) {
        super(errorCode + " " + message);
    }

    public PkiException(String errorCode, String message, Throwable cause) {
        super(errorCode + " " + message, cause);
    }
}
