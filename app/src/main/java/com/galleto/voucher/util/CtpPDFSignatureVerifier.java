/*
 * Verifies every digital signature in a PDF with iText. The static block registers Bouncy Castle
 * globally; `bytesToX509` depends on this, because it requests the provider by the name "BC".
 * `verifySignature` first adds SM3 and SM2 OID names to iText's private algorithm maps through
 * reflection. It then takes each signature field, checks every certificate in the embedded chain
 * against a root certificate that `EVoucherFileUtil.getRootCert` finds by issuer DN, and verifies
 * the PKCS#7 signature. The first failure throws.
 */
package com.galleto.voucher.util;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.EncryptionAlgorithms;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import verifier.util.EVoucherException;
import verifier.util.ExceptionConstant;

public class CtpPDFSignatureVerifier {
    private static final Logger log = LoggerFactory.getLogger(CtpPDFSignatureVerifier.class);

    /**
     * 普通证书Base64的签章根证书
     */
    public static final String ROOT_CERT_BASE64 = "MIIB9DCCAZegAwIBAgIIUvxuLmJHZG0wDAYIKoEcz1UBg3UFADBOMQswCQYDVQQGEwJDTjEMMAoGA1UECgwDTU9GMTEwLwYDVQQDDChQcml2YXRlIENlcnRpZmljYXRlIEF1dGhvcml0eSBPZiBNT0YgU00yMB4XDTE3MDExOTAzNDcyOVoXDTQ5MTIzMTE1NTk1OVowTjELMAkGA1UEBhMCQ04xDDAKBgNVBAoMA01PRjExMC8GA1UEAwwoUHJpdmF0ZSBDZXJ0aWZpY2F0ZSBBdXRob3JpdHkgT2YgTU9GIFNNMjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABOrhCiI9RwETBEI7ma0p+Iq+PmcRzv6av6q1wgXnyxseofPR7B7XBUDTHPeIRmJt/6zQGDldx77obYjAFFzDKV6jXTBbMB8GA1UdIwQYMBaAFJUsba7VZZrtDWIc5FUG5s4A/ZRiMAwGA1UdEwQFMAMBAf8wHQYDVR0OBBYEFJUsba7VZZrtDWIc5FUG5s4A/ZRiMAsGA1UdDwQEAwIBBjAMBggqgRzPVQGDdQUAA0kAMEYCIQClwDNFEd5UlVWFohEZSt4AJByXWu5TyUOeV23MM7+KhgIhANu2WN7p3h65CwY0+RT/ijHXGxTCNIt10sSEZ7k8JnU0";

    static {
        // 添加Bouncy Castle安全提供者
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 验证PDF文件的数字签名
     *
     * @param is PDF文件输入流
     * @throws java.io.IOException
     */
    public static void verifySignature(InputStream is) throws Exception {

        // The reader is created before the `try`, so a constructor failure is neither logged here
        // nor followed by `close`.
        PdfReader reader = new PdfReader(is);
        try {
            // Reflection reaches the private static `digestNames` map and adds an entry to it. The
            // change is global to the JVM and repeats on every call; repeating `put` with the same
            // key leaves the map unchanged.
            Field digestNamesField = DigestAlgorithms.class.getDeclaredField("digestNames");
            digestNamesField.setAccessible(true);
            HashMap<String, String> digestNames = (HashMap<String, String>) digestNamesField.get(null);
            // Maps this digest OID to the name "SM3" so iText's name lookup for it does not come
            // back empty.
            digestNames.put("1.2.156.10197.1.401", "SM3");

            Field algorithmNamesField = EncryptionAlgorithms.class.getDeclaredField("algorithmNames");
            algorithmNamesField.setAccessible(true);
            HashMap<String, String> algorithmNames = (HashMap<String, String>) algorithmNamesField.get(null);
            // Does the same for the encryption algorithm OID with the name "SM2".
            algorithmNames.put("1.2.156.10197.1.501", "SM2");

            AcroFields fields = reader.getAcroFields();
            List<String> signatureNames = fields.getSignatureNames();
            log.info("signatureNames.size={}", signatureNames.size());

            // A PDF without signature fields is rejected, not treated as trivially valid.
            if (signatureNames.isEmpty()) {
                throw new EVoucherException("PDF文件没有签名！");
            }

            for (String signatureName : signatureNames) {
                // The chain check below runs before the cryptographic check, so a certificate
                // problem is reported even when the signature bytes are intact.
                PdfPKCS7 pkcs7 = fields.verifySignature(signatureName);
                Certificate[] chain = pkcs7.getCertificates();
                // Each certificate is checked against the root found by its own issuer DN, so
                // every certificate in the chain needs a cached issuer.
                for (Certificate certificate : chain) {
                    verifyRootCert((X509Certificate) certificate);
                }

                // `verify` returns false on a digest or signature mismatch; the first failing
                // field stops the loop.
                if (pkcs7.verify()) {
                    log.info("验签成功");
                } else {
                    throw new EVoucherException("pkcs7.verify().验签失败");
                }
            }
        } catch (Exception ex) {
            // Logs with the stack trace and rethrows the same exception, so callers see the
            // original type.
            log.error("验签失败:{}", ex.getMessage(),ex);
            throw ex;
        } finally {
            // Closes the reader on both success and failure.
            reader.close();
        }
    }

    public static void verifyRootCert(X509Certificate signatureCertificate) {
        // This string is the cache key; it must equal the subject DN string stored by
        // `EVoucherFileUtil.initCertChainCache`.
        final String issuerDN = signatureCertificate.getIssuerDN().getName();
        log.info("issuerDN={}", issuerDN);

        // Null means the DN is not cached or the file could not be read or parsed.
        X509Certificate rootCert = EVoucherFileUtil.getRootCert(issuerDN);
        if (rootCert == null) {
            throw new EVoucherException("根签名证书未找到！");
        }

        try {
            // Checks run in a fixed order (root validity, signer validity, then signature), so the
            // first failing check decides the reported message; both validity checks use the
            // current time.
            rootCert.checkValidity();
        } catch (Exception e) {
            throw new EVoucherException("根证书过有效期！", e);
        }

        try {
            signatureCertificate.checkValidity();
        } catch (Exception e) {
            throw new EVoucherException(" 签名证书未通过有效期验证！", e);
        }

        try {
            signatureCertificate.verify(rootCert.getPublicKey());
        } catch (Exception e) {
            throw new EVoucherException("签名证书未通过签名验证！", e);
        }
    }

    public static X509Certificate bytesToX509(byte[] cert) {
        CertificateFactory cf;
        X509Certificate x509Cert = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            // Asking for "BC" by name works only because the static block registered the provider;
            // otherwise the lookup fails and the exception below is thrown.
            cf = CertificateFactory.getInstance("X.509", "BC");
            byteArrayInputStream = new ByteArrayInputStream(cert);
            x509Cert = (X509Certificate) cf.generateCertificate(byteArrayInputStream);
        } catch (Exception e) {
            // Any failure, including a non-certificate input, becomes an `EVoucherException`
            // prefixed with `ExceptionConstant.EVS003`.
            throw new EVoucherException(ExceptionConstant.EVS003 + ", 解析签名结果证书失败！！", e);
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    log.error("解析签名结果证书失败！！byteArrayInputStream.close", e);
                }
            }
        }
        return x509Cert;
    }

}
