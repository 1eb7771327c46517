/*
 * Picks a verifier by file extension, trying PDF before OFD.
 */
package com.galleto.voucher.verification;

import com.galleto.voucher.common.exceptions.VoucherVerifyException;
import com.galleto.voucher.common.utils.FileUtil;
import com.galleto.voucher.verification.impl.OfdVerifier;
import com.galleto.voucher.verification.impl.PdfVerifier;

/**
 * 按文件类型选择验签器
 */
public class VoucherVerifierFactory {

    public static VoucherVerifier getVerifierByFile(String filePath) {
        if (FileUtil.isPdf(filePath)) {
            return new PdfVerifier();
        }
        if (FileUtil.isOfd(filePath)) {
            return new OfdVerifier();
        }
        // Any other extension, xml and zip included, throws VoucherVerifyException code 2000
        // rather than returning null.
        throw new VoucherVerifyException("2000", "此凭证不支持验签");
    }
}
