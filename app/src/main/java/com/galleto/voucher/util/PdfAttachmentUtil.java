/*
 * Pulls one embedded file out of a PDF and returns it as text, typically XML. extractAttachments
 * loads the document and tries three sources in order: the catalog's EmbeddedFiles name tree
 * (flattened by namesOf), then file-attachment annotations on every page, then a Base64 string
 * stored in a catalog Attachment dictionary. The first two sources yield raw bytes through
 * extractFileToBytes, and encondedString decodes them as UTF-8 or GBK depending on the XML
 * declaration; the third is decoded as GBK. Each source keeps only the last file it finds.
 */
package com.galleto.voucher.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfAttachmentUtil {
    private static final Logger log = LoggerFactory.getLogger(PdfAttachmentUtil.class);
    /**
     * The pattern is applied with find(), so the declaration may appear anywhere in the decoded
     * text, not only at its start.
     */
    private static final Pattern GBK_ENCODING = Pattern.compile("encoding\\s*=\\s*[\"'](gbk|gb2312)[\"']", Pattern.CASE_INSENSITIVE);

    /**
     * 1 全局文档级别（Global Document-Level Embedded Files）是 PDF 文件规范的一部分，允许将文件嵌入到 PDF 的全局命名树中。这些嵌入的文件通常可以通过 PDF 的文档目录（Document Catalog）访问，并且可以由不同级别的对象（例如注释、书签等）引用。
     * 2 PDAnnotationFileAttachment 是一种具体的注释类型，代表了 PDF 中用于嵌入文件的一种常见方式。当你使用 PDAnnotationFileAttachment 对象提取嵌入文件时，你实际上是在访问注释级别的嵌入文件数据。
     */

    public static String extractAttachments(String pdfPath) throws IOException {
        // Any IOException, including one from loading the file, is caught below, so callers get
        // null rather than an exception despite the throws clause.
        try (PDDocument document = PDDocument.load(new java.io.File(pdfPath))) {
            // isNullOrEmpty is true only for a non-empty result, so this branch runs when the name
            // tree held a file with content; the tree is then read a second time to get the bytes
            // to decode.
            if (isNullOrEmpty(extractGlobalEmbeddedFiles(document))) {
                byte[] bytes = extractGlobalEmbeddedFiles(document);
                return encondedString(bytes);
            }
            if (isNullOrEmpty(extractEmbeddedFilesFromAnnotations(document))) {
                byte[] bytes = extractEmbeddedFilesFromAnnotations(document);
                return encondedString(bytes);
            }
            System.out.println("按国库集中支付电子凭证PDF解析");
            Optional<byte[]> raiData = extractAttachmentData(document);
            if (raiData.isPresent()) {
               // Unlike the embedded-file paths, these bytes are decoded as GBK without checking
               // any declaration.
               return new String(raiData.get(), "gbk") ;
            }else{
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String encondedString(byte[] bytes) throws UnsupportedEncodingException {

        String planXml = new String(bytes, "UTF8");
        // Decoding as UTF-8 first makes the XML declaration readable; if it declares GBK or GB2312
        // (in any case, either quote), the same bytes are decoded again as GBK.
        if (GBK_ENCODING.matcher(planXml).find()) {
            planXml = new String(bytes, "gbk");
        }
        return planXml;
    }

    private static byte[] extractEmbeddedFilesFromAnnotations(final PDDocument document) throws IOException {
        byte[] fileBytes = new byte[0];
        // Pages and their annotations are scanned in order and fileBytes is overwritten for each
        // attachment, so the last attachment on the last such page wins; with no attachments the
        // empty array is returned.
        for (int pageNum = 0; pageNum < document.getNumberOfPages(); pageNum++) {
            List<PDAnnotation> annotations = document.getPage(pageNum).getAnnotations();
            for (PDAnnotation annotation : annotations) {
                if (annotation instanceof PDAnnotationFileAttachment) {
                    PDAnnotationFileAttachment fileAttachment = (PDAnnotationFileAttachment) annotation;
                    // The cast requires the annotation's file specification to be the dictionary
                    // form, which is the form that can carry an embedded file.
                    PDComplexFileSpecification fileSpec = (PDComplexFileSpecification) fileAttachment.getFile();
                    PDEmbeddedFile embeddedFile = fileSpec.getEmbeddedFile();
                    fileBytes = extractFileToBytes(embeddedFile);

                }
            }
        }
        return fileBytes;

    }

    private static byte[] extractGlobalEmbeddedFiles(final PDDocument document) throws IOException {

        byte[] fileBytes = new byte[0];
        PDDocumentCatalog catalog = document.getDocumentCatalog();
        COSDictionary namesDict = (COSDictionary) catalog.getCOSObject().getDictionaryObject(COSName.NAMES);

        if (namesDict != null) {
            COSDictionary embeddedFilesDict = (COSDictionary) namesDict.getDictionaryObject(COSName.EMBEDDED_FILES);
            if (embeddedFilesDict != null) {
                COSArray namesArray = namesOf(embeddedFilesDict);
                // A Names array alternates key and value, so stepping by two and reading i + 1
                // visits each file specification; for [a.xml, spec1, b.xml, spec2] it reads
                // indexes 1 and 3 and returns spec2's bytes.
                for (int i = 0; i < namesArray.size(); i += 2) {
                    COSDictionary fileSpecDict = (COSDictionary) namesArray.getObject(i + 1);
                    PDComplexFileSpecification fileSpec = new PDComplexFileSpecification(fileSpecDict);
                    PDEmbeddedFile embeddedFile = fileSpec.getEmbeddedFile();
                    fileBytes = extractFileToBytes(embeddedFile);
                }
            }
        }
        return fileBytes;
    }

    /**
     * 名称树的 Names 数组；以 Kids 分层的名称树依次合并各子节点的 Names
     */
    private static COSArray namesOf(COSDictionary node) {
        COSArray names = new COSArray();
        COSArray own = (COSArray) node.getDictionaryObject(COSName.NAMES);
        if (own != null) {
            names.addAll(own);
        }
        COSArray kids = (COSArray) node.getDictionaryObject(COSName.KIDS);
        // Each kid's entries are appended after the node's own, in kid order and recursively, so
        // the flattened array follows depth-first traversal order.
        for (int i = 0; kids != null && i < kids.size(); i++) {
            names.addAll(namesOf((COSDictionary) kids.getObject(i)));
        }
        return names;
    }

    private static byte[] extractFileToBytes(final PDEmbeddedFile embeddedFile) throws IOException {
        // The whole embedded stream is buffered in memory; both streams are closed when the block
        // exits.
        try (InputStream in = embeddedFile.createInputStream(); ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            IOUtils.copy(in, baos);
            return baos.toByteArray();
        }
    }

    // 注意：数组非空且有内容时返回 true
    public static boolean isNullOrEmpty(byte[] array) {
        return array != null && array.length > 0;
    }

    /***
     * 按步国库集中支付电子凭证规定PDF解析
     */
    private static Optional<byte[]> extractAttachmentData(PDDocument document) throws IOException {
        COSDictionary documentCatalog = document.getDocumentCatalog().getCOSObject();
        // Reads a custom dictionary stored directly in the catalog under the Attachment key,
        // rather than in the name tree or in annotations.
        COSDictionary hiddenDictionary = (COSDictionary) documentCatalog.getDictionaryObject(COSName.getPDFName("Attachment"));
        if (hiddenDictionary != null) {
            String base64String = hiddenDictionary.getString("AttachmentData");
            // Malformed Base64 makes the decoder throw IllegalArgumentException, which the
            // IOException handler in extractAttachments does not catch.
            byte[] decodeBytes = Base64.getDecoder().decode(base64String);
            return Optional.of(decodeBytes);
        } else {
            System.out.println("未找到x附件.");
        }
        return Optional.empty();
    }
}
