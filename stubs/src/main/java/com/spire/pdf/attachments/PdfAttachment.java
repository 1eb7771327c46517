// Stand-in for Spire.PDF's PdfAttachment: the bytes of one embedded file.
package com.spire.pdf.attachments;

public class PdfAttachment {

    private final byte[] data;

    public PdfAttachment(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
