/*
 * Static crypto helpers on BouncyCastle: SM3 hashing, detecting a signedData ContentInfo, parsing
 * X.509 certificates and checking SM3withSM2 signatures. Certificate parsing and signature checks
 * request their implementations from CertVerifyUtil.BC_PROVIDER, so the BouncyCastle algorithms
 * must be reachable through it when they run.
 */
package com.galleto.voucher.util;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 国密签名工具：SM3 摘要、SM2 验签、证书与 PKCS#7 结构解析（BouncyCastle）
 */
public class SignUtil {
    private static final Logger log = LoggerFactory.getLogger(SignUtil.class);

    private static final String PKCS7_SIGNED_DATA_OID = "1.2.840.113549.1.7.2";
    private static final String GM_SIGNED_DATA_OID = "1.2.156.10197.6.1.4.2.2";

    public static byte[] sm3Digest(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        // SM3 produces 256 bits, so the result is always 32 bytes, even for empty input.
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    /**
     * ContentInfo 的类型是否为 signedData（PKCS#7 或 GM/T 0010）
     */
    public static boolean isPkcs7SignedData(byte[] data) {
        try {
            // Any failure, such as bytes that are not DER or a structure that is not a
            // ContentInfo, returns false instead of throwing, so callers can use this as a format
            // probe.
            String oid = ContentInfo.getInstance(ASN1Primitive.fromByteArray(data)).getContentType().getId();
            // Both the PKCS#7 and the GM/T signedData OIDs count, so SM2 signedData is detected as
            // well.
            return PKCS7_SIGNED_DATA_OID.equals(oid) || GM_SIGNED_DATA_OID.equals(oid);
        } catch (Exception e) {
            return false;
        }
    }

    public static X509Certificate parseX509Certificate(byte[] cert) throws CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509", CertVerifyUtil.BC_PROVIDER);
        return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
    }

    /**
     * SM3withSM2（默认用户 ID）验证 DER 编码的签名值
     */
    public static boolean verifySM2Signature(byte[] data, byte[] signature, X509Certificate cert) {
        try {
            Signature verifier = Signature.getInstance("SM3withSM2", CertVerifyUtil.BC_PROVIDER);
            verifier.initVerify(cert.getPublicKey());
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            log.error("SM2验签异常 err={}", e.getMessage());
            return false;
        }
    }
}
