// Stand-in for Spire.PDF's attachment collection: the embedded files that PdfDocument found, in tree order.
package com.spire.pdf.attachments;

import java.util.List;

public class PdfAttachmentCollection {

    private final List<PdfAttachment> attachments;

    public PdfAttachmentCollection(List<PdfAttachment> attachments) {
        this.attachments = attachments;
    }

    public int getCount() {
        return attachments.size();
    }

    public PdfAttachment get(int index) {
        return attachments.get(index);
    }
}
