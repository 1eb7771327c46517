package com.bosssoft.tool.util;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.attachments.PdfAttachmentCollection;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the bosssoft e-receipt PDF tool (not served by any registry): returns the attachment of a central
 * government e-receipt (an &lt;EInvoice&gt; XML tagged CZ-EI), else null, so that the provincial parsers after it in
 * the chain still get their PDFs. The attachments are read through the Spire.PDF stand-in.
 */
public class PdfExtractor {

    public static byte[] mainXml(byte[] pdf) {
        PdfDocument document = new PdfDocument();
        try {
            document.loadFromBytes(pdf);
            PdfAttachmentCollection attachments = document.getAttachments();
            for (int i = 0; i < attachments.getCount(); i++) {
                String text = new String(attachments.get(i).getData(), StandardCharsets.UTF_8);
                if (text.contains("<EInvoice>") && text.contains("<EInvoiceTag>CZ-EI")) {
                    return attachments.get(i).getData();
                }
            }
            return null;
        } finally {
            document.close();
        }
    }
}
