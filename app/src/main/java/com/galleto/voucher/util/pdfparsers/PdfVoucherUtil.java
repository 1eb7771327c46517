/*
 * Tries a fixed chain of PDF parsers, one per source format, until one yields the voucher XML with
 * an invoice tag naming that format. Each parser is a Function from file path to Optional that
 * catches every exception, logs it and returns empty, so a failing format never stops the chain.
 * parseVoucherXmlContentFromPdf applies them in list order, keeps the first non-empty result, and
 * then re-tags non-tax XML that carries the Zhejiang type code. The isEfi and
 * isSpecifiedPdfVoucherType helpers are plain substring tests on the XML text.
 */
package com.galleto.voucher.util.pdfparsers;

import api.VoucherFileUtil;
import api.tools.PdfVoucherType;

import cn.hutool.core.collection.CollectionUtil;

import com.bosssoft.tool.util.PdfExtractor;
import com.galleto.voucher.common.exceptions.PdfVoucherParseException;
import com.galleto.voucher.common.pojo.einvoice.PdfVoucherBO;
import com.galleto.voucher.util.pdfparsers.jiangsu.JiangsuEfiPdfUtil;
import com.evrerio.soft.api.HNVoucherFileUtil;
import com.evrofen.BillExtractor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfVoucherUtil {
    private static final Logger log = LoggerFactory.getLogger(PdfVoucherUtil.class);

    public static Optional<PdfVoucherBO> parseVoucherXmlContentFromPdf(String pdfPath) {
        // Holds the result of the last parser applied, so it is still empty when every parser
        // fails.
        Optional<PdfVoucherBO> pdfVoucherBO = Optional.empty();
        // 依次尝试各解析器,第一个成功的生效
        final List<Function<String, Optional<PdfVoucherBO>>> pdfParsers =
                Arrays.asList(ntrevParser, czeiParser, jiangsuParser, henanParser, zhejiangParser, ctgParser,
                        hunanParser);
        // The first parser that returns a value wins. A PDF readable by two parsers gets the tag
        // of the one earlier in the list, e.g. ntrevParser before zhejiangParser.
        for (Function<String, Optional<PdfVoucherBO>> parser : pdfParsers) {
            pdfVoucherBO = parser.apply(pdfPath);
            if (pdfVoucherBO.isPresent()) {
                log.info("pdf解析xml串成功");
                break;
            }
        }

        if (!pdfVoucherBO.isPresent()) {
            log.info("从pdf解析xml失败");
            return Optional.empty();
        } else {
            // The Zhejiang check runs on whichever parser won, not only ntrevParser. Because it is
            // a substring test, a type code such as CZ-EI-33ZJ also qualifies.
            log.info("从pdf解析xml成功");
            // 非税格式中用的是 <ntrev:EINVOICE_TAG 并且含 CZ-EI-33,则细分为浙江非税 NO_TAX_INCOME_ZHEJIANG
            if (isNotaxZhejiang(pdfVoucherBO.get().getVoucherXmlContent())) {
                log.info("如果按非税来解析成功,再细分...");
                // The new object is given only the tag and the XML from the winning result.
                PdfVoucherBO zj = new PdfVoucherBO();
                zj.setInvoiceTag(PdfVoucherType.NO_TAX_INCOME_ZHEJIANG.name());
                zj.setVoucherXmlContent(pdfVoucherBO.get().getVoucherXmlContent());
                log.info("按非税来解析成功.再细分是浙江的.");
                return Optional.of(zj);
            }

            return pdfVoucherBO;
        }
    }

    // 非税
    private static final Function<String, Optional<PdfVoucherBO>> ntrevParser = pdfPath -> {
        log.info("1.按非税来解析...");

        try {
            // Only an attachment named exactly voucher_issuer.xbrl counts. NtrevPdfParser's null
            // (no matching entry) and its empty array (no embedded files or an error) both fail
            // the check below.
            byte[] xmlBytes = NtrevPdfParser.extractXBRLFileFromPDF(pdfPath, "voucher_issuer.xbrl");
            if (xmlBytes != null && xmlBytes.length > 0) {
                PdfVoucherBO pv = new PdfVoucherBO();
                // Decoded with the platform default charset.
                pv.setVoucherXmlContent(new String(xmlBytes));
                pv.setInvoiceTag(PdfVoucherType.NO_TAX_INCOME.name());
                return Optional.of(pv);
            }
            // Thrown only to reach the catch below, which turns an empty result into
            // Optional.empty like any other failure; the other parsers follow the same pattern.
            throw new PdfVoucherParseException("按非税来解析... xmlBytes为空....");
        } catch (Exception e) {
            log.error("按非税来解析... 失败.pdfPath={}", pdfPath, e);
            return Optional.empty();
        }
    };

    // 江苏
    private static final Function<String, Optional<PdfVoucherBO>> jiangsuParser = pdfPath -> {
        log.info("按江苏来解析...");

        try {
            String xmlContent = JiangsuEfiPdfUtil.getEInvoiceDataFromPath(pdfPath);
            if (xmlContent != null && xmlContent.length() > 0) {
                PdfVoucherBO pv = new PdfVoucherBO();
                pv.setVoucherXmlContent(xmlContent);
                // 如果是江苏,先默认是 jiangsu . 后面如果是efi再设置.
                pv.setInvoiceTag(PdfVoucherType.NO_TAX_INCOME_JIANGSU.name());
                // The tag starts as Jiangsu non-tax and is switched to CZ_EI_JIANGSU only when
                // isEfi finds e-invoice markup.
                if (isEfi(xmlContent)) {
                    log.info("xml content是efi财政票据格式");
                    pv.setInvoiceTag(PdfVoucherType.CZ_EI_JIANGSU.name());
                }
                log.info("按江苏来解析成功...");

                return Optional.of(pv);
            }

            throw new PdfVoucherParseException("按江苏来解析...xmlContent为空....");
        } catch (Exception e) {
            log.error("按江苏来解析.. 失败.pdfPath={}", pdfPath, e);
            return Optional.empty();
        }
    };

    /**
     * Passes when the text contains both "<EInvoice>" and "<EInvoiceTag>CZ-EI", or both
     * "<EINVOICE>" and "<EINVOICE_TAG>CZ-EI", matched case-sensitively. The tag element must have
     * no attributes, because its closing > must be followed directly by CZ-EI. For example,
     * "<EINVOICE_TAG version=\"2.2\">CZ-EI" fails the second pair.
     */
    private static boolean isEfi(String xmlContent) {
        final boolean containsEInvoice = isSpecifiedPdfVoucherType(xmlContent, "<EInvoice>",
                "<EInvoiceTag>CZ-EI");
        final boolean containsEINVOICE = isSpecifiedPdfVoucherType(xmlContent,
                "<EINVOICE>", "<EINVOICE_TAG>CZ-EI");
        log.info("isEfi.containsEInvoice={},containsEINVOICE={}", containsEInvoice, containsEINVOICE);
        return containsEInvoice || containsEINVOICE;
    }

    /**
     * NO_TAX_INCOME_ZHEJIANG
     * 非税格式中含如下标签的视为浙江非税:
     * <ntrev:EINVOICE_TAG version="3.2">
     * <ntrev:BUSINESS_TYPE/>
     * <ntrev:CLIENT_CODE>010</ntrev:CLIENT_CODE>
     * <ntrev:EINVOICE_TYPECODE>CZ-EI-33ZJ</ntrev:EINVOICE_TYPECODE>
     */
    private static boolean isNotaxZhejiang(String voucherXmlContent) {
        return isSpecifiedPdfVoucherType(voucherXmlContent, "<ntrev:EINVOICE_TAG", "CZ-EI-33");
    }

    private static boolean isSpecifiedPdfVoucherType(String xmlContent, String specifiedTag, String specifiedKey) {
        // The two strings are tested independently, so their order and nesting in the XML are not
        // checked.
        return xmlContent.contains(specifiedTag) && xmlContent.contains(specifiedKey);
    }

    // 浙江非税和财政票据
    private static Function<String, Optional<PdfVoucherBO>> zhejiangParser = pdfPath -> {
        try {
            log.info("按浙江省非税票据来解析...浙江省非税和财政票据 ");
            File file = new File(pdfPath);
            byte[] fileData = Files.readAllBytes(file.toPath());
            // The whole file is read into memory and handed to BillExtractor.pdfToXml; a null or
            // empty result counts as a miss.
            byte[] xmlBytes = BillExtractor.pdfToXml(fileData);
            if (xmlBytes != null && xmlBytes.length > 0) {
                PdfVoucherBO voucher = new PdfVoucherBO();
                String xmlContent = new String(xmlBytes);
                voucher.setVoucherXmlContent(xmlContent);
                voucher.setInvoiceTag(PdfVoucherType.NO_TAX_INCOME_ZHEJIANG.name());
                // The same default-then-upgrade pattern as the Jiangsu parser, with CZ_EI_ZHEJIANG
                // as the upgraded tag.
                if (isEfi(xmlContent)) {
                    log.info("xml content是efi财政票据格式");
                    voucher.setInvoiceTag(PdfVoucherType.CZ_EI_ZHEJIANG.name());
                }

                return Optional.of(voucher);
            }

            throw new PdfVoucherParseException("按浙江省非税票据来解析 xmlBytes.为空...");
        } catch (Exception e) {
            log.error("按浙江省非税票据来解析失败.pdfPath={}", pdfPath, e);
            return Optional.empty();
        }
    };

    // 湖南财政票据,附件提取到临时目录,读取后删除
    private static Function<String, Optional<PdfVoucherBO>> hunanParser = pdfPath -> {
        log.info("按湖南财政票据解析");
        // Declared before the try so that the finally block can still delete extracted files when
        // a later step throws.
        List<String> xmlPathList = new ArrayList<>();
        try {
            String tempFilePath = System.getProperty("java.io.tmpdir");
            // Attachments are written as files into the JVM temp directory.
            xmlPathList = VoucherFileUtil.extractAttachFromPDF(pdfPath, tempFilePath);

            if (CollectionUtil.isEmpty(xmlPathList)) {
                throw new PdfVoucherParseException("按湖南财政票据解析 无附件xml");
            }

            // Only the first extracted file is read, as UTF-8. Any further attachments are ignored
            // but still deleted in finally.
            String xmlContent = FileUtils.readFileToString(new File(xmlPathList.get(0)),
                    StandardCharsets.UTF_8);

            PdfVoucherBO voucher = new PdfVoucherBO();
            voucher.setInvoiceTag(PdfVoucherType.CZ_EI_HUNAN.name());
            voucher.setVoucherXmlContent(xmlContent);
            return Optional.of(voucher);
        } catch (Exception e) {
            log.error("按湖南财政票据解析 失败.pdfPath={}", pdfPath, e);
            return Optional.empty();
        } finally {
            // Runs on success and on failure. A failed delete is only logged, so it never replaces
            // the parser's result.
            if (CollectionUtil.isNotEmpty(xmlPathList)) {
                for (String xmlPath : xmlPathList) {
                    try {
                        Files.deleteIfExists(Paths.get(xmlPath));
                    } catch (IOException e) {
                        log.error("按湖南财政票据解析 删除临时文件xml失败 xmlPath={}"
                                , xmlPath, e);
                    }
                }
            }
        }
    };

    // 财政电子票据-中央部门
    private static final Function<String, Optional<PdfVoucherBO>> czeiParser = filePath -> {
        log.info("按财政电子票据来解析...中央部门 ");
        try {
            File file = new File(filePath);
            byte[] fileData = Files.readAllBytes(file.toPath());
            // Gets the whole file's bytes, and its result takes the generic CZ_EI tag, which the
            // later type mapping treats as efi.
            byte[] xmlBytes = PdfExtractor.mainXml(fileData);
            if (xmlBytes != null && xmlBytes.length > 0) {
                PdfVoucherBO voucher = new PdfVoucherBO();
                voucher.setInvoiceTag(PdfVoucherType.CZ_EI.name());
                // Decoded with the platform default charset.
                voucher.setVoucherXmlContent(new String(xmlBytes));
                return Optional.of(voucher);
            }

            throw new PdfVoucherParseException("按财政电子票据来解析...中央部门失败....xmlBytes为空");
        } catch (Exception e) {
            log.error("按财政电子票据来解析...中央部门 失败.pdfPath={}", filePath, e);
            return Optional.empty();
        }
    };

    /**
     * <pre>
     *     国库凭证
     * </pre>
     */
    private static Function<String, Optional<PdfVoucherBO>> ctgParser = pdfPath -> {
        log.info("按国库凭证解析");
        try (PDDocument document = PDDocument.load(new File(pdfPath))) {
            COSDictionary documentCatalog = document.getDocumentCatalog().getCOSObject();
            // 附件数据以base64存放在目录的Attachment字典中
            COSDictionary hiddenDictionary = (COSDictionary) documentCatalog
                    .getDictionaryObject(COSName.getPDFName("Attachment"));
            // Without an Attachment entry in the catalog, this format does not apply and the
            // parser returns empty directly, with no error logged. An entry that is not a
            // dictionary fails the cast above and lands in the catch.
            if (hiddenDictionary != null) {
                // A missing AttachmentData gives null, which the Base64 decoder rejects by
                // throwing, as it does for invalid Base64; both cases end in the catch.
                String base64String = hiddenDictionary.getString("AttachmentData");
                byte[] decodeBytes = Base64.getDecoder().decode(base64String);
                if (decodeBytes != null && decodeBytes.length > 0) {
                    PdfVoucherBO voucher = new PdfVoucherBO();
                    voucher.setInvoiceTag(PdfVoucherType.CZ_CTP.name());
                    // The decoded bytes are read as GBK, unlike the other parsers, which use UTF-8
                    // or the platform default.
                    voucher.setVoucherXmlContent(new String(decodeBytes, "gbk"));
                    return Optional.of(voucher);
                }

                throw new PdfVoucherParseException("按国库凭证解析decodeBytes为空....");
            } else {
                log.info("按国库凭证解析未找到x附件.");
                return Optional.empty();
            }

        } catch (Exception e) {
            log.error("按国库凭证解析 失败.pdfPath={}", pdfPath, e);
            return Optional.empty();
        }
    };

    /**
     * <pre>
     *     河南财政票据
     * </pre>
     */
    private static Function<String, Optional<PdfVoucherBO>> henanParser = pdfPath -> {
        try {
            log.info("按河南财政票据来解析 ");
            // HNVoucherFileUtil returns the XML directly as a string, and a null or empty string
            // counts as a miss.
            String efiXml = HNVoucherFileUtil.xtractXMLFromPDF(pdfPath);
            if (efiXml != null && efiXml.length() > 0) {
                PdfVoucherBO voucher = new PdfVoucherBO();
                voucher.setInvoiceTag(PdfVoucherType.CZ_EI_HENAN.name());
                voucher.setVoucherXmlContent(efiXml);
                return Optional.of(voucher);
            }
            throw new PdfVoucherParseException("按河南财政票据来解析 efiXml为空....");
        } catch (Exception e) {
            log.error("按河南财政票据来解析 失败.pdfPath={}", pdfPath, e);
            return Optional.empty();
        }
    };
}
