/*
 * Opens a PDF with PDFBox and returns the bytes of one named attachment from the document's
 * embedded-files name tree. extractXBRLFileFromPDF searches the root node's own name map. When the
 * root has no map, it searches the map of each direct child node in turn. extractFiles scans one
 * map for an entry whose file name equals the wanted name, and getEmbeddedFile picks that entry's
 * stream. try-with-resources closes the document on every path, including exceptions.
 */
package com.galleto.voucher.util.pdfparsers;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NtrevPdfParser {

    private static final Logger log = LoggerFactory.getLogger(NtrevPdfParser.class);

    /**
     * Returns the attachment's bytes, null when the root of the embedded files holds none named
     * xbrlFileName, and an empty array when no kid holds it, there are no embedded files or
     * anything throws.
     * Callers must treat both null and empty as "not found".
     */
    public static byte[] extractXBRLFileFromPDF(String pdfFilePath, String xbrlFileName) {
        try(PDDocument document = PDDocument.load(new File(pdfFilePath));) {
            PDDocumentNameDictionary namesDictionary = new PDDocumentNameDictionary(document.getDocumentCatalog());
            PDEmbeddedFilesNameTreeNode efTree =  namesDictionary.getEmbeddedFiles();
            // A PDF whose name dictionary has no EmbeddedFiles entry leaves efTree null and falls
            // through to the empty-array return.
            if (efTree !=null ){
                Map<String, PDComplexFileSpecification> namesMap=efTree.getNames();
                // A name tree node carries either its own Names array or a Kids array, so getNames
                // is null for an intermediate node and only then are the children searched.
                if( namesMap!=null ){
                    return extractFiles(namesMap, xbrlFileName);
                }else{
                    List<PDNameTreeNode<PDComplexFileSpecification>> kids = efTree.getKids() ;
                    // Only direct children are visited, not deeper levels. The first child whose
                    // map holds a match wins, and a child that returns null lets the loop move on.
                    for (Iterator<PDNameTreeNode<PDComplexFileSpecification>> iter = kids.iterator();
                         iter.hasNext();){
                        PDNameTreeNode<PDComplexFileSpecification> node = iter.next();
                        namesMap=node.getNames();
                        byte[] bytes = extractFiles(namesMap, xbrlFileName);
                        if (bytes != null) {
                            return bytes;
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("Exception while trying to read pdf document ", e);
        }
        return new byte[0];
    }

    /**
     * Matches on the file specification's own file name, not on the map key, and compares exactly
     * and case-sensitively. The first match in map iteration order is returned; null means no
     * entry matched.
     */
    private static byte[] extractFiles(Map<String, PDComplexFileSpecification> names, String attachName) throws IOException {
        for(Map.Entry<String, PDComplexFileSpecification> entry : names.entrySet()) {
            PDComplexFileSpecification fileSpec = entry.getValue();
            String filename =fileSpec.getFile();

            // attachName is the receiver, so a specification with no file name (null) simply fails
            // the comparison and is skipped.
            if(!attachName.equals(filename)){
                continue;
            }

            PDEmbeddedFile embeddedFile = getEmbeddedFile(fileSpec);
            return embeddedFile.toByteArray();
        }
        return null;
    }

    /**
     * Returns the first non-null stream in the order Unicode (UF), DOS, Mac, Unix, then generic
     * (F). A null specification, or one with no stream at all, gives null.
     */
    private static PDEmbeddedFile getEmbeddedFile(PDComplexFileSpecification fileSpec){
        PDEmbeddedFile embeddedFile = null;
        if(fileSpec != null) {
            embeddedFile = fileSpec.getEmbeddedFileUnicode();
            if (embeddedFile == null)
                embeddedFile = fileSpec.getEmbeddedFileDos();
            if (embeddedFile == null)
                embeddedFile = fileSpec.getEmbeddedFileMac();
            if (embeddedFile == null)
                embeddedFile = fileSpec.getEmbeddedFileUnix();
            if (embeddedFile == null)
                embeddedFile = fileSpec.getEmbeddedFile();
        }
        return embeddedFile;
    }

}
