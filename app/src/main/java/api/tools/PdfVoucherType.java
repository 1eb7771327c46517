/*
 * Constants for the pdf voucher kinds; several carry a province suffix, and NOT_SUPPORT is one of
 * them.
 */
package api.tools;

/**
 * pdf 凭证类型
 */
public enum PdfVoucherType {
    CZ_CTP,
    CZ_EI,
    CZ_EI_HENAN,
    CZ_EI_HUNAN,
    CZ_EI_JIANGSU,
    CZ_EI_ZHEJIANG,
    DIGITAL_INVOICE,
    NOT_SUPPORT,
    NO_TAX_INCOME,
    NO_TAX_INCOME_JIANGSU,
    NO_TAX_INCOME_ZHEJIANG
}
