/*
 * Thin hutool SM2 subclass built from raw private and public key bytes.
 */
package com.galleto.voucher.util.pdfparsers.jiangsu;

import cn.hutool.crypto.asymmetric.SM2;

/**
 * 江苏财政票据附件解密用的 SM2（hutool）
 */
public class ISM2 extends SM2 {

    public ISM2(byte[] privateKey, byte[] publicKey) {
        super(privateKey, publicKey);
    }
}
