/*
 * Body of an EInvoice that groups seller, buyer, basic and additional information. JAXB maps each
 * field directly, and Lombok supplies the accessors.
 */
package com.galleto.voucher.common.pojo.einvoice;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class EInvoiceData {
    private SellerInformation SellerInformation;

    private BuyerInformation BuyerInformation;

    private BasicInformation BasicInformation;

    private AdditionalInformation AdditionalInformation;
}
