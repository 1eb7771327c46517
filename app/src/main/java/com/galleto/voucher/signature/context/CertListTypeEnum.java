/*
 * Enum of certificate list type codes; toString returns the code, "1" for CERT, not the constant
 * name.
 */
package com.galleto.voucher.signature.context;

/**
 * 印章属性中签章者证书列表的类型（certListType）
 */
public enum CertListTypeEnum {
    /**
     * 证书列表
     */
    CERT("1");

    private final String value;

    CertListTypeEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
