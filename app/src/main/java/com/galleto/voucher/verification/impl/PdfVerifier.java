/*
 * Verifies the signature of a PDF voucher by first detecting its type with PdfXbrlUtil and then
 * dispatching. Treasury CTP, Zhejiang and Henan vouchers go to dedicated verifiers and return
 * false on exceptions, while Jiangsu, CZ_EI, digital invoice, Hunan and NOT_SUPPORT types throw
 * VoucherVerifyException with code 2000. Every other type falls through to a generic check that
 * parses the first embedded signature, checks certificate trust and verifies an SM2 signature over
 * SM3 digests; that path throws RuntimeException on error or mismatch instead of returning false.
 */
package com.galleto.voucher.verification.impl;

import api.tools.PdfVoucherType;

import com.galleto.voucher.common.exceptions.VoucherVerifyException;
import com.galleto.voucher.util.CtpPDFSignatureVerifier;
import com.galleto.voucher.util.EVoucherFileUtil;
import com.galleto.voucher.util.PdfXbrlUtil;
import com.galleto.voucher.util.SignUtil;
import com.galleto.voucher.verification.VoucherVerifier;
import com.google.common.primitives.Bytes;
import com.evrerio.soft.api.HNVoucherFileUtil;
import com.evrofen.BillExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.COSFilterInputStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfVerifier implements VoucherVerifier {

    private static final Logger log = LoggerFactory.getLogger(PdfVerifier.class);
    private static final long ZERO = 0;

    static {
        // Registered once at class load so Bouncy Castle algorithms are available through the JCA
        // before any verify call.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    public boolean verify(String pdfFile) {

        log.info("pdf verify....start");
        api.tools.PdfVoucherType vt = PdfXbrlUtil.extractVoucherTypeFromPDF(pdfFile);
        log.info("pdf voucher type={}", vt);
        if (PdfVoucherType.CZ_CTP == vt) {
            try (FileInputStream fis = new FileInputStream(pdfFile)) {
                // Failure is signalled only by an exception, so reaching the next line means the
                // signature passed.
                CtpPDFSignatureVerifier.verifySignature(fis);
                return true;
            } catch (Exception e) {
                log.error("国库集中支付电子凭证PDF验签失败:{}", e.getMessage());
                return false;
            }
        } else if (PdfVoucherType.CZ_EI_JIANGSU == vt) {
            log.warn("pdf 江苏财政票据 不支持验签");
            // These unsupported types throw to the caller rather than returning false, so a false
            // result always means a verification that actually ran.
            throw new VoucherVerifyException("2000", "此凭证不支持验签");
        } else if (PdfVoucherType.NO_TAX_INCOME_JIANGSU == vt) {
            log.warn("pdf 江苏非税票 不支持验签");
            throw new VoucherVerifyException("2000", "此凭证不支持验签");
        } else if (PdfVoucherType.CZ_EI == vt) {
            log.warn("pdf CZ_EI 不支持验签");
            throw new VoucherVerifyException("2000", "此凭证不支持验签");
        } else if (PdfVoucherType.DIGITAL_INVOICE == vt) {
            log.warn("pdf DIGITAL_INVOICE 不支持验签");
            throw new VoucherVerifyException("2000", "此凭证不支持验签");
        } else if (PdfVoucherType.NOT_SUPPORT == vt) {
            log.warn("pdf NOT_SUPPORT 不支持的pdf票据");
            throw new VoucherVerifyException("2000", "此凭证不支持验签");
        } else if (PdfVoucherType.CZ_EI_HUNAN == vt) {
            log.warn("pdf NOT_SUPPORT 不支持的pdf票据");
            throw new VoucherVerifyException("2000", "此凭证不支持验签");
        } else if (PdfVoucherType.CZ_EI_ZHEJIANG == vt || PdfVoucherType.NO_TAX_INCOME_ZHEJIANG == vt) {
            log.warn("pdf 浙江省财政票据验签..开始");
            try {
                File file = new File(pdfFile);
                boolean[] result = BillExtractor.verify(Files.readAllBytes(file.toPath()));

                log.info("浙江省财政票据验签 验证证书：{},验证签名：{}", result[0], result[1]);

                // Per the log, index 0 is the certificate check and index 1 the signature check;
                // both must pass.
                return result[0] && result[1];
            } catch (Exception ex) {
                log.error("浙江省财政票据验签 err={}", ex.getMessage(), ex);
                log.warn("pdf 浙江省财政票据验签..失败");
                return false;
            }

        } else if (PdfVoucherType.CZ_EI_HENAN == vt) {
            log.info("pdf 河南省财政票据验签..开始");
            try {
                boolean verifyResult = com.evrerio.soft.api.HNVoucherFileUtil.verifyVoucher(pdfFile);
                log.info("pdf 河南省财政票据验签..verifyResult={}", verifyResult);
                return verifyResult;
            } catch (Exception ex) {
                log.error("河南省财政票据验签 err={}", ex.getMessage(), ex);
                log.warn("pdf 河南省财政票据验签..失败");
                return false;
            }
        }

        // 非税验签
        boolean pdfVerifyResult = false;
        try (PDDocument document = PDDocument.load(new File(pdfFile))) {
            List<PDSignature> signatures = document.getSignatureDictionaries();

            // Only the first signature dictionary is read; with no signatures get(0) throws and
            // the catch below turns it into a RuntimeException.
            String contents = signatures.get(0).getCOSObject().getNameAsString("Contents");

            log.info("pdf verify contents={}", contents);

            // The MIME decoder tolerates line breaks inside the Base64 Contents value.
            byte[] signedValueBytes = Base64.getMimeDecoder().decode(contents);
            // The structure is read by position: element 0 is the OID, element 1 a tagged wrapper
            // around the signed-data sequence; an unexpected layout fails the casts and lands in
            // the catch.
            ASN1Sequence seq = ASN1Sequence.getInstance(signedValueBytes);

            // SignedData
            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) seq.getObjectAt(0);

            log.info("pdf verify oid={}", oid);

            // 签名信息
            ASN1TaggedObject signDataTag = (ASN1TaggedObject) seq.getObjectAt(1);
            ASN1Sequence signDataSequence = (ASN1Sequence) signDataTag.getObject().toASN1Primitive();

            // 证书信息
            ASN1TaggedObject certTag = (ASN1TaggedObject) signDataSequence.getObjectAt(1);
            // Element 1 of the signed data is a tagged certificate, re-encoded to DER and parsed
            // into an X509Certificate.
            ASN1Sequence certSequence = (ASN1Sequence) certTag.getObject().toASN1Primitive();
            X509Certificate x509 = SignUtil.parseX509Certificate(certSequence.getEncoded());

            log.info("x509.version={}", x509);
            // The certificate trust check runs before any digest work.
            EVoucherFileUtil.verifyCertIsTrust(x509);

            // 签名的摘要
            byte[] sm2DigestBytes = signDataSequence.getObjectAt(5).toASN1Primitive().getEncoded();

            // 服务器信息
            byte[] serverInfoBytes = signDataSequence.getObjectAt(4).toASN1Primitive().getEncoded();
            byte[] serverInfoSm3Digest = SignUtil.sm3Digest(serverInfoBytes);

            // 验签
            Path signedPath = Paths.get(pdfFile);
            byte[] pdfFileBytes = Files.readAllBytes(signedPath);
            // subList(0, 1) makes this loop run once, on the same first signature parsed above.
            for (PDSignature pdSignature : signatures.subList(0, 1)) {
                log.info("Byte range : {}", Arrays.toString(pdSignature.getByteRange()));
                // The stream returns only the bytes the byte range covers, e.g. range [0, a, b, c]
                // yields bytes 0..a-1 then b..b+c-1, skipping the Contents gap.
                try (COSFilterInputStream fis = new COSFilterInputStream(pdfFileBytes, pdSignature.getByteRange())) {
                    // 已签名部分的 SM3 摘要
                    byte[] bytes = fis.toByteArray();
                    byte[] originalBytes = SignUtil.sm3Digest(bytes);
                    // 合并已签名部分的摘要和服务器信息的摘要
                    byte[] combinedBytes = Bytes.concat(originalBytes, serverInfoSm3Digest);

                    // 使用 SM2 算法验证签名的有效性
                    pdfVerifyResult = SignUtil.verifySM2Signature(combinedBytes, sm2DigestBytes, x509);
                }
            }
        } catch (Exception ex) {
            log.error("pdf verify err={}", ex.getMessage(), ex);
            // Any parse, cast, trust or I/O failure is rethrown with its message rather than
            // reported as false.
            throw new RuntimeException("非税验签出错:" + ex.getMessage());
        }

        log.info("pdf verify result={}", pdfVerifyResult);
        // A mismatch throws, so this generic path only ever returns true.
        if (!pdfVerifyResult) {
            throw new RuntimeException("非税验签失败:pdfVerifyResult=" + pdfVerifyResult);
        }
        return pdfVerifyResult;
    }
}
