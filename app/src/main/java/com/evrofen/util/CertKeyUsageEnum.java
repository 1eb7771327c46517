/*
 * Maps X.509 KeyUsage bit positions 0 to 8 to enum constants with Chinese descriptions;
 * getByNumber turns a bit index into its constant.
 */
package com.evrofen.util;

/**
 * X.509 密钥用法，按 KeyUsage 位序号
 */
public enum CertKeyUsageEnum {
    DIGITAL_SIGNATURE(0, "数字签名"),
    NON_REPUDIATION(1, "不可否认"),
    KEY_ENCIPHERMENT(2, "密钥加密"),
    DATA_ENCIPHERMENT(3, "数据加密"),
    KEY_AGREEMENT(4, "密钥协商"),
    KEY_CERT_SIGN(5, "证书签名"),
    CRL_SIGN(6, "CRL签名"),
    ENCIPHER_ONLY(7, "仅加密"),
    DECIPHER_ONLY(8, "仅解密");

    private final int number;
    private final String description;

    CertKeyUsageEnum(int number, String description) {
        this.number = number;
        this.description = description;
    }

    /**
     * Scans all nine constants in order; any index outside 0 to 8, for example 9 or -1, returns
     * null, so callers must null-check.
     */
    public static CertKeyUsageEnum getByNumber(int number) {
        for (CertKeyUsageEnum usage : values()) {
            if (usage.number == number) {
                return usage;
            }
        }
        return null;
    }

    public String getDescription() {
        return description;
    }
}
