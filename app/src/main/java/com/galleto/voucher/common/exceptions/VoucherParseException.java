/*
 * Unchecked exception holding just a message, so throwing methods need no throws clause.
 */
package com.galleto.voucher.common.exceptions;

public class VoucherParseException extends RuntimeException{

    public VoucherParseException(String msg) {
        super(msg);
    }

}
