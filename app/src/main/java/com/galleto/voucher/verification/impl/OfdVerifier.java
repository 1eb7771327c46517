/*
 * Verifies an OFD's first signature in two stages. First, each referenced file's SM3 digest,
 * Base64-encoded, must equal its CheckValue. Then the signed value is checked according to its
 * format: PKCS#7 signedData first, then any other DER sequence as an electronic seal, and anything
 * else as a VAT e-invoice signature. Every exception is logged and yields false.
 */
package com.galleto.voucher.verification.impl;

import com.galleto.voucher.ofd.OfdParser;
import com.galleto.voucher.ofd.pojo.OFDSignature;
import com.galleto.voucher.util.SignUtil;
import com.galleto.voucher.util.VerifyUtil;
import com.galleto.voucher.verification.VoucherVerifier;

import java.util.Base64;

import org.bouncycastle.asn1.ASN1Sequence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OFD 验签：签名引用文件的 SM3 摘要，再按签名值的格式验电子签章（SES_Signature）、PKCS#7 电子签名或增值税电子发票签名
 */
public class OfdVerifier implements VoucherVerifier {

    private static final Logger log = LoggerFactory.getLogger(OfdVerifier.class);

    @Override
    public boolean verify(String ofdFile) {
        try {
            OFDSignature signature = OfdParser.parse(ofdFile).getOfdSignatures().getOfdSignature();
            for (OFDSignature.Reference reference : signature.getSignedInfo().References.Reference) {
                String digest = Base64.getEncoder().encodeToString(SignUtil.sm3Digest(reference.$FileData));
                // One mismatch fails the whole signature without checking the remaining
                // references; CheckValue is trimmed so surrounding XML whitespace doesn't cause a
                // mismatch.
                if (!digest.equals(reference.CheckValue.trim())) {
                    log.warn("ofd 文件摘要不一致 file={}", reference.FileRef);
                    return false;
                }
            }
            byte[] signatureXml = signature.$SignatureXml;
            byte[] signedValueDat = signature.$SignedValueDat;
            // The order matters: a PKCS#7 ContentInfo is itself a DER sequence, so testing
            // isAsn1Sequence first would send it to the seal check.
            if (SignUtil.isPkcs7SignedData(signedValueDat)) {
                return VerifyUtil.encryptedSignatureMessageVerify(signatureXml, signedValueDat);
            }
            if (isAsn1Sequence(signedValueDat)) {
                return VerifyUtil.electronicSealSignatureDataVerify(signatureXml, signedValueDat);
            }
            return VerifyUtil.vatVerify(signatureXml, signedValueDat);
        } catch (Exception e) {
            log.error("ofd 验签失败 err={}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * True whenever the bytes parse as an ASN.1 sequence; any parse exception means false.
     */
    private static boolean isAsn1Sequence(byte[] data) {
        try {
            ASN1Sequence.getInstance(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
