/*
 * JAXB field-bound holder for e-invoice basic information: request time and tax totals, kept as
 * strings.
 */
package com.galleto.voucher.common.pojo.einvoice;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class BasicInformation {
    private String RequestTime;

    private String TotalTaxAm;

    /**
     * The hyphenated element name can't be a Java field name, so it is mapped explicitly.
     */
    @XmlElement(name = "TotalTax-includedAmount")
    private String TotalTaxIncludedAmount;

    private String TotalAmWithoutTax;
}
