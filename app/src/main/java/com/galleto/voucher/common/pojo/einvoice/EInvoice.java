/*
 * Root JAXB element EInvoice, made of a Header and an EInvoiceData. JAXB reads and writes it field
 * by field because of FIELD access, and Lombok supplies the accessors. The main method builds an
 * invoice with only the header id set and marshals it as indented XML to a fixed temp-file path.
 */
package com.galleto.voucher.common.pojo.einvoice;

import lombok.Data;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@Data
@XmlRootElement(name = "EInvoice")
@XmlAccessorType(XmlAccessType.FIELD)
public class EInvoice {
    private Header Header;

    private EInvoiceData EInvoiceData;

    public static void main(String[] args) throws JAXBException {
        Header header = new Header();
        header.setEIid("xxxxxxxxxxhao_ma-----");


        EInvoice ei = new EInvoice();
        ei.setHeader(header);

        JAXBContext context = JAXBContext.newInstance(EInvoice.class);
        Marshaller mar = context.createMarshaller();
        mar.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        mar.marshal(ei, new File("/tmp/book.xml"));
    }
}
