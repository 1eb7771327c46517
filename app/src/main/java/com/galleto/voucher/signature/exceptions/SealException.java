/*
 * Unchecked exception carrying only a message, raised when electronic seal verification fails.
 */
package com.galleto.voucher.signature.exceptions;

/**
 * 电子签章验证失败，unchecked
 */
public class SealException extends RuntimeException {

    public SealException(String msg) {
        super(msg);
    }
}
