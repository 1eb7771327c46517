package com.bosssoft.tool.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;

/**
 * Stand-in for the bosssoft e-receipt PDF tool (not served by any registry): returns the XML attachment of a
 * central government e-receipt (an embedded *.xml whose root is &lt;EInvoice&gt; tagged CZ-EI), else null, so
 * that the provincial parsers after it in the chain still get their PDFs.
 */
public class PdfExtractor {

    public static byte[] mainXml(byte[] pdf) throws IOException {
        try (PDDocument document = PDDocument.load(pdf)) {
            List<PDNameTreeNode<PDComplexFileSpecification>> nodes = new ArrayList<>();
            nodes.add(new PDDocumentNameDictionary(document.getDocumentCatalog()).getEmbeddedFiles());
            for (int i = 0; i < nodes.size(); i++) {
                PDNameTreeNode<PDComplexFileSpecification> node = nodes.get(i);
                if (node == null) {
                    continue;
                }
                if (node.getKids() != null) {
                    nodes.addAll(node.getKids());
                }
                Map<String, PDComplexFileSpecification> names = node.getNames();
                for (PDComplexFileSpecification spec : names == null ? List.<PDComplexFileSpecification>of() : names.values()) {
                    if (spec.getEmbeddedFile() == null || !spec.getFilename().toLowerCase().endsWith(".xml")) {
                        continue;
                    }
                    byte[] xml = spec.getEmbeddedFile().toByteArray();
                    String text = new String(xml, StandardCharsets.UTF_8);
                    if (text.contains("<EInvoice>") && text.contains("<EInvoiceTag>CZ-EI")) {
                        return xml;
                    }
                }
            }
        }
        return null;
    }
}
