/*
 * Pairs an invoice tag with voucher XML content, both as plain strings.
 */
package com.galleto.voucher.common.pojo.einvoice;

import lombok.Data;

@Data
public class PdfVoucherBO {
    private String invoiceTag;
    private String voucherXmlContent;
}
