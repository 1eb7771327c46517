/*
 * Holds an invoice remark that JAXB binds through its field, with accessors generated by Lombok.
 */
package com.galleto.voucher.common.pojo.einvoice;

import lombok.Data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class AdditionalInformation {
    private String Remark;
}
