/*
 * Holds the signed original (Signature.xml) and the SignedValue.dat bytes, and builds from them
 * the parsed SES_Signature and the signer certificate. parseSignedValueDat must run before
 * parseX509, because parseX509 reads the certificate out of sesSignature, which is null until
 * then.
 */
package com.galleto.voucher.signature.context;

import com.galleto.voucher.signature.exceptions.SealException;
import com.galleto.voucher.signature.seal.SesSignature;
import com.galleto.voucher.util.SignUtil;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import lombok.Getter;

/**
 * 电子签章验证上下文：原文（Signature.xml）、签名值（SignedValue.dat）及其解析结果
 */
@Getter
public class ElectronicSealSignatureVerifyContext {

    private final byte[] signatrureXml;

    private final byte[] signedValueDat;

    private SesSignature sesSignature;

    /**
     * 签章者证书
     */
    private X509Certificate x509;

    public ElectronicSealSignatureVerifyContext(byte[] signatrureXml, byte[] signedValueDat) {
        this.signatrureXml = signatrureXml;
        this.signedValueDat = signedValueDat;
    }

    public void parseSignedValueDat() {
        sesSignature = SesSignature.getInstance(signedValueDat);
    }

    public void parseX509() {
        try {
            // A certificate parse failure becomes an unchecked SealException, with the parser's
            // message appended.
            x509 = SignUtil.parseX509Certificate(sesSignature.getCert().getOctets());
        } catch (CertificateException e) {
            throw new SealException("签章者证书解析失败:" + e.getMessage());
        }
    }
}
