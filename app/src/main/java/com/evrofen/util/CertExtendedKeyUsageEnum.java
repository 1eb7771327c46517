/*
 * Maps six X.509 extended key usage OIDs to Chinese descriptions; getByOid resolves a dotted OID
 * string to its constant, and getDescription returns that constant's label.
 */
package com.evrofen.util;

/**
 * X.509 扩展密钥用法，按 OID
 */
public enum CertExtendedKeyUsageEnum {
    SERVER_AUTH("1.3.6.1.5.5.7.3.1", "服务器身份验证"),
    CLIENT_AUTH("1.3.6.1.5.5.7.3.2", "客户端身份验证"),
    CODE_SIGNING("1.3.6.1.5.5.7.3.3", "代码签名"),
    EMAIL_PROTECTION("1.3.6.1.5.5.7.3.4", "安全电子邮件"),
    TIME_STAMPING("1.3.6.1.5.5.7.3.8", "时间戳"),
    OCSP_SIGNING("1.3.6.1.5.5.7.3.9", "OCSP签名");

    private final String oid;
    private final String description;

    CertExtendedKeyUsageEnum(String oid, String description) {
        this.oid = oid;
        this.description = description;
    }

    /**
     * Scans every constant in turn; an OID that isn't listed, or a null argument, gives null, so
     * callers must check before calling getDescription.
     */
    public static CertExtendedKeyUsageEnum getByOid(String oid) {
        for (CertExtendedKeyUsageEnum usage : values()) {
            if (usage.oid.equals(oid)) {
                return usage;
            }
        }
        return null;
    }

    public String getDescription() {
        return description;
    }
}
