/*
 * JAXB holder for buyer name and ID number, bound by field name to same-named elements.
 */
package com.galleto.voucher.common.pojo.einvoice;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class BuyerInformation {
    private String BuyerName;

    private String BuyerIdNum;
}
