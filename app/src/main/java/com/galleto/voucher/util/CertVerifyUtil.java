/*
 * Parses X.509 certificates from Base64 text, binary or Base64 `.cer`/`.p7b` files, and checks
 * that a certificate is signed by a listed certificate whose subject DN equals its issuer DN. All
 * parsing goes through one shared Bouncy Castle `CertificateFactory`. `parseUnknownFormatCertFile`
 * first reads the file's raw bytes and, if that fails, Base64-decodes the file text; both attempts
 * go through `parsCertFile`, which chooses single or multi-certificate parsing by file suffix.
 * Most failures surface as `RuntimeException`, but `parsCert` returns null and unknown suffixes
 * yield an empty list.
 */
package com.galleto.voucher.util;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 提供基础的证书解析与验证类.错误直接抛出RuntimeException.
 */
public class CertVerifyUtil {

    /**
     * The factory below is given this provider object directly, so it does not depend on the
     * provider being registered with `Security`.
     */
    public static final BouncyCastleProvider BC_PROVIDER = new BouncyCastleProvider();

    /**
     * Shared by every parse call in this class and set once in the static block.
     */
    private static final CertificateFactory CF;

    static {
        try {
            CF = CertificateFactory.getInstance("X.509", BC_PROVIDER);
        } catch (CertificateException e) {
            // An exception thrown from the static initializer makes class loading fail, so the
            // class is unusable if the X.509 factory cannot be created.
            throw new RuntimeException(e);
        }
    }

    /**
     * 验证证书链是否可信.非可信抛出异常
     */
    public static void verifyCertificateChain(List<X509Certificate> certificates, X509Certificate waitCheck) {
        // The first certificate whose subject DN equals the issuer DN decides the result: a good
        // signature returns, a bad one throws at once without trying later certificates with the
        // same DN.
        for (X509Certificate x509 : certificates) {
            Principal principalSubject = x509.getSubjectDN();
            if (waitCheck.getIssuerDN().equals(principalSubject)) {
                try {
                    PublicKey publickey = x509.getPublicKey();
                    // `verify` throws on a signature mismatch; any exception is replaced by a
                    // fixed message and the original is not attached.
                    waitCheck.verify(publickey);
                    return;
                } catch (Exception e) {
                    throw new RuntimeException("可信证书链签名验证不通过");
                }
            }
        }
        // Reached when no subject DN matches, including when the list is empty.
        throw new RuntimeException("证书颁发者不在可信证书链列表中,颁发者:" + waitCheck.getIssuerDN());
    }

    /**
     * 将Base64格式证书解析X509证书对象
     */
    public static X509Certificate parsCert(String cert) {
        X509Certificate x509Certificate = null;
        // On a decode or parse failure the stack trace is printed and null is returned, so callers
        // must expect null rather than an exception.
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.decode(cert))) {
            x509Certificate = (X509Certificate) CF.generateCertificate(inputStream);
        } catch (CertificateException | IOException e) {
            e.printStackTrace();
        }
        return x509Certificate;
    }

    /**
     * 解析未知格式的证书文件
     *
     * @param certFile  本地证书文件
     * @param checkDate 是否验证日期
     * @return 文件中所有证书
     * @throws IOException
     */
    public static List<X509Certificate> parseUnknownFormatCertFile(File certFile, boolean checkDate) throws IOException {
        // The suffix test is case-sensitive: `a.CER` is rejected here and yields an empty list,
        // not an exception.
        if (!certFile.getName().endsWith(".cer") && !certFile.getName().endsWith(".p7b")) {
            System.err.println("未知的证书文件格式 " + certFile.getName());
            return new ArrayList<>();
        }

        // The binary attempt comes first; only a `CertificateException` triggers the fallback,
        // while an `IOException` propagates to the caller.
        try (FileInputStream fis = new FileInputStream(certFile)) {
            return parsCertFile(fis, certFile.getName(), checkDate);
        } catch (CertificateException e) {
            // 尝试作为Base64.Base64编码的证书链解析
            byte[] certData = Base64.decode(new String(Files.readAllBytes(certFile.toPath())));
            try (ByteArrayInputStream bis = new ByteArrayInputStream(certData)) {
                return parsCertFile(bis, certFile.getName(), checkDate);
            } catch (CertificateException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * 解析证书文件结果
     */
    public static List<X509Certificate> parsCertFile(InputStream fis, String fileName, boolean checkDate) throws CertificateException {
        // One instant is used for every validity check, so all certificates in a `.p7b` are judged
        // against the same time.
        Date now = new Date();
        List<X509Certificate> certificates = new ArrayList<>();
        if (fileName.endsWith(".cer")) {
            X509Certificate cert = (X509Certificate) CF.generateCertificate(fis);
            if (checkDate) {
                try {
                    cert.checkValidity(now);
                } catch (GeneralSecurityException e) {
                    throw new RuntimeException("根证书无效:" + cert.getSubjectDN() + ":" + cert.getNotBefore() + " - " + cert.getNotAfter());
                }
            }
            certificates.add(cert);
        } else if (fileName.endsWith(".p7b")) {
            // Reads every certificate in the stream rather than only the first.
            certificates = (List<X509Certificate>) CF.generateCertificates(fis);
            if (checkDate) {
                // 比较证书是否在当前时间的有效期内
                certificates.forEach(x509 -> {
                    try {
                        x509.checkValidity(now);
                    } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                        throw new RuntimeException("根证书无效:" + x509.getSubjectDN() + ":" + x509.getNotBefore() + " - " + x509.getNotAfter());
                    }
                });
            }
        } else {
            // With any other suffix the returned list is empty.
            System.err.println("未知的证书文件格式" + fileName);
        }
        return certificates;
    }

}
