/*
 * Splits a PDF into its first XML attachment and a copy of the PDF with the embedded-files entry
 * removed, using PDFBox. extractSingleXmlAttachment loads the bytes and finds the attachment
 * through getFirstXmlFileSpecification, which walks the name tree recursively and uses isXmlFile
 * for a case-insensitive ".xml" suffix test. It then copies the attachment, clears the embedded
 * files and saves the document again. IO failures while loading or saving become
 * EVoucherException.
 */
package verifier.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

public class PDFUtils {
    /**
     * 提取单个PDF文件的xml附件
     */
    public static Map<String, byte[]> extractSingleXmlAttachment(byte[] pdfFile) {

        // The result always holds the keys "pdf" and "xml" when the method returns normally.
        Map<String, byte[]> ret = new HashMap<String, byte[]>();
        PDEmbeddedFile embeddedFile = null;
        PDDocument document = null;
        java.io.ByteArrayOutputStream pdfOutputStream = null;
        java.io.ByteArrayOutputStream xmlOutputStream = null;
        try {
            document = PDDocument.load(new ByteArrayInputStream(pdfFile));
            pdfOutputStream = new ByteArrayOutputStream();
            xmlOutputStream = new ByteArrayOutputStream();

            PDDocumentCatalog catalog = document.getDocumentCatalog();

            PDEmbeddedFilesNameTreeNode embeddedFiles = catalog.getNames() == null ? null : catalog.getNames().getEmbeddedFiles();
            // With no embedded-files tree, "xml" ends up as an empty array rather than an error. A
            // tree with no XML entry throws instead.
            if (embeddedFiles != null) {
                PDComplexFileSpecification fileSpec = getFirstXmlFileSpecification(embeddedFiles);
                if (fileSpec == null)
                    throw new EVoucherException("PDF文件没有附件");
                embeddedFile = fileSpec.getEmbeddedFile();
                // Copies the attachment's content into xmlOutputStream before the entry is
                // detached below.
                StreamConverter.copyInputStreamToOutputStream(embeddedFile.createInputStream(), xmlOutputStream);
            }
            // Dropping the embedded-files entry means the saved "pdf" bytes carry no attachments.
            if (catalog.getNames() != null)
                catalog.getNames().setEmbeddedFiles(null);
            document.save(pdfOutputStream);
            ret.put("pdf", pdfOutputStream.toByteArray());
            ret.put("xml", xmlOutputStream.toByteArray());
        } catch (IOException e) {
            // Only IOException is wrapped here. The EVoucherException raised for a missing
            // attachment passes through unchanged, and the finally block still runs for both.
            throw new EVoucherException("PDF文件加载失败", e);
        } finally {
            // A failure while closing is only printed, so it never replaces the result or an
            // exception already thrown.
            try {
                if (document != null) {
                    document.close();
                }
                if (pdfOutputStream != null) {
                    pdfOutputStream.close();
                }
                if (xmlOutputStream != null) {
                    xmlOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reads this node's own name map, then its child nodes in order; the first match in map order wins.
     */
    private static PDComplexFileSpecification getFirstXmlFileSpecification(PDNameTreeNode<PDComplexFileSpecification> tree)
            throws IOException {
        if (tree.getNames() != null) {
            for (Map.Entry<String, PDComplexFileSpecification> entry : tree.getNames().entrySet()) {
                // Null values in the name map are skipped rather than tested.
                if (entry.getValue() != null) {
                    PDComplexFileSpecification fileSpec = entry.getValue();
                    if (isXmlFile(fileSpec.getFile()))
                        return fileSpec;
                }
            }
        }
        // Kids are searched depth-first, so a match in an earlier kid wins over any in later ones.
        if (tree.getKids() != null) {
            for (PDNameTreeNode<PDComplexFileSpecification> kid : tree.getKids()) {
                PDComplexFileSpecification fileSpec = getFirstXmlFileSpecification(kid);
                if (fileSpec != null)
                    return fileSpec;
            }
        }
        return null;
    }

    private static boolean isXmlFile(String fileName) {
        // For example, "invoice.XML" matches, while null and "data.xml.pdf" do not.
        return fileName != null && fileName.toLowerCase().endsWith(".xml");
    }

}
