/*
 * Keeps a static cache from each certificate's subject DN to the absolute path of the `.cer` or
 * `.p7b` file that holds it. `initCertChainCache` builds the cache from one directory and must run
 * before any lookup. Lookups by issuer DN keep only the path, reread and reparse that file through
 * `CertVerifyUtil` on every call, and then check a signature (`verifyCertIsTrust`) or return a
 * root certificate (`getRootCert`, used by `CtpPDFSignatureVerifier`). `checkCert` records whether
 * the last initialization finished.
 */
package com.galleto.voucher.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 证书链文件缓存与证书链验证工具类
 */
public class EVoucherFileUtil {

    /**
     * 证书链DN缓存,每条记录值表示此证书链所对应文件的绝对路径
     */
    private static final Map<String, String> ISSUER_MAP = new ConcurrentHashMap<>();

    /**
     * Becomes true only after a full scan without exceptions; a duplicate DN leaves it false with
     * a partially filled cache.
     */
    private static boolean checkCert = false;

    /**
     * 初始化证书链文件缓存
     * Map<DN,path>
     */
    public static void initCertChainCache(String certChainDir) throws IOException {

        // Reset before anything else, so a null or empty directory leaves the cache empty and
        // `verifyCertIsTrust(X509Certificate)` checking nothing.
        checkCert = false;
        ISSUER_MAP.clear();

        System.out.println("初始化证书链文件缓存:" + certChainDir);
        if (certChainDir == null || certChainDir.isEmpty()) {
            System.out.println("初始化证书链文件缓存:" + certChainDir + "为空");
            return;
        }
        File certChainPath = Paths.get(certChainDir).toFile();
        // `listFiles` returns null when the path is not a directory or cannot be read.
        File[] certs = certChainPath.listFiles();
        if (null == certs) {
            System.err.println("证书链目录不存在证书文件:path=" + certChainDir);
            return;
        }

        System.out.println("证书链文件缓存:path" + certChainDir + ",数量=" + certs.length);
        // Only direct entries are scanned; subdirectories are not descended into.
        for (File cert : certs) {
            if (cert.getName().endsWith(".cer") || cert.getName().endsWith(".p7b")) {
                System.out.println("解析证书文件" + cert.getName());
                // Dates are not checked, so expired certificates are cached too.
                List<X509Certificate> certificates = CertVerifyUtil.parseUnknownFormatCertFile(cert, false);
                System.out.println("解析证书文件:" + cert.getName() + ",共有" + certificates.size() + "个证书");
                certificates.forEach(System.out::println);

                // Every non-null certificate's subject DN is registered. Two certificates with the
                // same DN throw, even when both are in one `.p7b` file, because the first one is
                // already stored.
                certificates.stream()
                        .filter(x -> x != null)
                        .map(x509 -> x509.getSubjectDN().getName())
                        .forEach(dn -> {
                            verifyCertChainCache(cert, dn);
                            ISSUER_MAP.put(dn, cert.getAbsolutePath());
                        });
            } else {
                System.err.println("未知的证书文件格式" + cert.getName());
            }
        }
        checkCert = true;
        ISSUER_MAP.forEach((k, v) -> {
            System.out.println(k + "  ===  " + v);
        });
        System.out.println("初始化证书链文件完成!");
    }

    /**
     * Throws on a DN that is already cached, which aborts the whole initialization.
     */
    private static void verifyCertChainCache(File cert, String dn) {
        if (ISSUER_MAP.containsKey(dn)) {
            System.err.println("证书链DN=" + dn + " 对应多个文件,[" + ISSUER_MAP.get(dn) + "],[" + cert.getAbsolutePath() + "]");
            throw new RuntimeException("证书链DN=" + dn + "对应多个文件,[" + ISSUER_MAP.get(dn) + "],[" + cert.getName() + "]");
        }
    }

    /**
     * 验证证书是否在可信列表中
     *
     * @param cert 证书
     */
    private static void verifyCertIsTrust(String cert) throws IOException {
        if (null == cert || "".equals(cert)) {
            System.err.println("签章证书为空");
            throw new RuntimeException("签章证书为空");
        }

        System.out.println("验证证书有效性");
        // Parses a Base64 string, then follows the same lookup path as the public overload.
        X509Certificate x509 = CertVerifyUtil.parsCert(cert);
        final String dn = x509.getIssuerDN().getName();
        if (!ISSUER_MAP.containsKey(dn)) {
            throw new RuntimeException("证书颁发者不在可信证书链列表中,颁发者:" + dn);
        }
        String certChainPath = ISSUER_MAP.get(dn);
        System.out.println("证书颁发者DN:" + dn + ",对应:" + certChainPath);
        // Reparses the chain file on each call, so the file must still exist at the cached path.
        List<X509Certificate> certificates = CertVerifyUtil.parseUnknownFormatCertFile(new File(certChainPath), false);
        CertVerifyUtil.verifyCertificateChain(certificates, x509); // 验证证书有效性
        System.out.println("验证证书有效性通过");
    }

    public static void verifyCertIsTrust(X509Certificate x509) throws IOException {
        System.out.println("验证证书链.开始.");

        // Checked before the null test, so while the cache is uninitialized even a null
        // certificate returns without error.
        if (!checkCert) {
            System.out.println("证书链为空.不进行证书链验证.");
            return;
        }

        if (null == x509) {
            System.err.println("验证证书链.签章证书为空");
            throw new RuntimeException("验证证书链.签章证书为空");
        }

        final String dn = x509.getIssuerDN().getName();
        if (!ISSUER_MAP.containsKey(dn)) {
            throw new RuntimeException("验证证书链.证书颁发者不在可信证书链列表中,颁发者:" + dn);
        }
        String certChainPath = ISSUER_MAP.get(dn);
        System.out.println("验证证书链.证书颁发者DN:" + dn + ",对应:" + certChainPath);
        List<X509Certificate> certificates = CertVerifyUtil.parseUnknownFormatCertFile(new File(certChainPath), false);
        CertVerifyUtil.verifyCertificateChain(certificates, x509); // 验证证书有效性
        System.out.println("验证证书链.验证证书有效性通过");
    }

    public static X509Certificate getRootCert(String issuerDN) {
        System.out.println("验证证书链.证书颁发者DN:" + issuerDN);
        try {
            if (!ISSUER_MAP.containsKey(issuerDN)) {
                System.err.println("验证证书链.证书颁发者不在可信证书链列表中,颁发者:" + issuerDN);
                return null;
            }
            String certChainPath = ISSUER_MAP.get(issuerDN);
            System.out.println("验证证书链.证书颁发者DN:" + issuerDN + ",对应:" + certChainPath);
            List<X509Certificate> certificates = CertVerifyUtil.parseUnknownFormatCertFile(new File(certChainPath), false);
            // 证书链文件中可能有多个证书,取主题DN与颁发者DN一致的证书
            for (X509Certificate certificate : certificates) {
                if (certificate != null && issuerDN.equals(certificate.getSubjectDN().getName())) {
                    return certificate;
                }
            }
            // If no subject matches, the first certificate is returned; an empty list throws here,
            // which the catch turns into null.
            return certificates.get(0);
        } catch (Exception e) {
            System.err.println("验证证书链.获取根证书失败:" + issuerDN + ",原因:" + e.getMessage());
            // Any failure yields null, which `CtpPDFSignatureVerifier.verifyRootCert` reports as a
            // root certificate that was not found.
            return null;
        }
    }

}
