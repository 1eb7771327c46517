// Stand-in for Spire.PDF's PdfDocument (on no registry here): loads the PDF with PDFBox 2 and hands out the
// document-level embedded files (the EmbeddedFiles name tree, Kids included) as its attachments.
package com.spire.pdf;

import com.spire.pdf.attachments.PdfAttachment;
import com.spire.pdf.attachments.PdfAttachmentCollection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

public class PdfDocument {

    private PDDocument document;

    public void loadFromFile(String filename) {
        try {
            document = PDDocument.load(new File(filename));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void loadFromStream(InputStream stream) {
        try {
            document = PDDocument.load(stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void loadFromBytes(byte[] bytes) {
        try {
            document = PDDocument.load(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Before any load the document field is null and this call throws, whereas Spire.PDF's new
     * PdfDocument() is an empty document whose attachment collection is empty.
     */
    public PdfAttachmentCollection getAttachments() {
        List<PdfAttachment> attachments = new ArrayList<>();
        PDDocumentNameDictionary names = document.getDocumentCatalog().getNames();
        try {
            collect(names == null ? null : names.getEmbeddedFiles(), attachments);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new PdfAttachmentCollection(attachments);
    }

    private static void collect(PDNameTreeNode<PDComplexFileSpecification> node, List<PdfAttachment> attachments)
            throws IOException {
        if (node == null) {
            return;
        }
        Map<String, PDComplexFileSpecification> files = node.getNames();
        if (files != null) {
            for (PDComplexFileSpecification spec : files.values()) {
                PDEmbeddedFile file = spec.getEmbeddedFile() != null ? spec.getEmbeddedFile() : spec.getEmbeddedFileUnicode();
                if (file != null) {
                    // Only the bytes are kept here, while Spire.PDF's attachments also carry a
                    // file name and a description.
                    attachments.add(new PdfAttachment(file.toByteArray()));
                }
            }
        }
        List<PDNameTreeNode<PDComplexFileSpecification>> kids = node.getKids();
        if (kids != null) {
            for (PDNameTreeNode<PDComplexFileSpecification> kid : kids) {
                collect(kid, attachments);
            }
        }
    }

    public void close() {
        if (document == null) {
            return;
        }
        try {
            document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
