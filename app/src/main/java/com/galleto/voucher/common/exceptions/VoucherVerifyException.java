package com.galleto.voucher.common.exceptions;

/**
 * Unchecked, so callers need not declare it. It carries an error code ("2000": 此凭证不支持验签) and a message.
 */
public class VoucherVerifyException extends RuntimeException {

    private final String code;

    public VoucherVerifyException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
