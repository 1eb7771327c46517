/*
 * Single-method contract: verify the voucher file at a path, returning pass or fail.
 */
package com.galleto.voucher.verification;

/**
 * 电子凭证验签
 */
public interface VoucherVerifier {

    boolean verify(String filePath);
}
