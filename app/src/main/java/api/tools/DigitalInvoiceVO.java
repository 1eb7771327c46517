/*
 * Lombok @Data bean; every field, including the amounts and the date, is a plain String, so
 * nothing is parsed here.
 */
package api.tools;

import lombok.Data;

/**
 * 数电票 pdf 文本中识别出的信息
 */
@Data
public class DigitalInvoiceVO {
    private String invoiceNumber;
    private String generalOrSpecialVAT;
    private String issueDate;
    private String totalTax;
    private String totalAmount;
    private String buyer;
    private String buyerTaxNo;
    private String seller;
    private String sellerTaxNo;
    private String remark;
    private String issuerName;
}
