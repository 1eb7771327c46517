/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.galleto.voucher.common.exceptions;

public class PdfVoucherParseException extends RuntimeException{

    public PdfVoucherParseException(String msg) {
        super(msg);
    }

}
