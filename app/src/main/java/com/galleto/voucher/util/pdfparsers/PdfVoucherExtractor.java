/*
 * Turns a voucher PDF into a VoucherFileInfo holding a temp file path and a voucher type name.
 * PdfVoucherUtil finds the XML and its invoice tag, the XML is written to a temporary file, and
 * voucherTypeByInvoiceTag maps the tag to a voucher type. A PDF that no parser reads, or a tag
 * that no rule matches, ends in PdfVoucherParseException.
 */
package com.galleto.voucher.util.pdfparsers;

import api.VoucherFileInfo;
import api.tools.PdfVoucherType;

import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.galleto.voucher.common.exceptions.PdfVoucherParseException;
import com.galleto.voucher.common.pojo.einvoice.PdfVoucherBO;
import com.galleto.voucher.util.PdfXbrlUtil;

import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 *      电子发票pdf 提取xbrl
 * </pre>
 */
public class PdfVoucherExtractor {

    private static final Logger log = LoggerFactory.getLogger(PdfVoucherExtractor.class);

    public static VoucherFileInfo extractXbrl(String pdfFile) throws IOException {

        // An empty result means every parser in PdfVoucherUtil's chain failed on this file.
        Optional<PdfVoucherBO> pv = PdfVoucherUtil.parseVoucherXmlContentFromPdf(pdfFile);
        if (pv.isPresent()) { // 解析成支持的类型之一
            // xml content写入临时文件
            PdfVoucherBO pvbo = pv.get();
            String xmlContent = pvbo.getVoucherXmlContent();
            //  voucherType判定逻辑.
            //  1. 江苏非税,efi财政.
            //      兼容： xml中有<einvoice/>或者 <EIVOICE_TAG>
            //  2. 浙江非税,efi财政,部门电子（CZ-EI-33ZJ）
            /*
            浙江-非税.专用xml标签TAG
            <EINVOICE>
            <EINVOICE_TAG version="2.2">
            <BUSINESS_TYPE/>
            <CLIENT_CODE>009</CLIENT_CODE>
            <EINVOICE_TYPECODE>CZ-EI-33</EINVOICE_TYPECODE>
            <MODEL_CODE>003</MODEL_CODE>
            <EINVOICE_CODE>033025290020</EINVOICE_CODE>
            <EINVOICE_NUMBER>00013339</EINVOICE-NUMBER>
            ...
            </EINVOICE>
            浙江-财政.专用xml标签TAG
            <EInvoice>
                <EInvoiceTag version="1.0">...
            </EIvoice>

            */
            String voucherType = voucherTypeByInvoiceTag(pvbo.getInvoiceTag());

            // 提取xmlContent并保存
            String outputFile = PdfXbrlUtil.tmpFileNameByType(PdfVoucherType.valueOf(pvbo.getInvoiceTag()));
            // The bytes use the platform default charset. The file name above comes from
            // PdfVoucherType.valueOf on the raw tag, which throws IllegalArgumentException unless
            // the tag is exactly an enum constant name.
            String tmpXbrlFile = PdfXbrlUtil.writeToTempFile(xmlContent.getBytes(), outputFile);

            // The result carries only the temp file path and the type; the XML string itself is
            // reached through the file.
            VoucherFileInfo vi = new VoucherFileInfo();
            vi.setXbrlFilePath(tmpXbrlFile);
            vi.setVoucherType(voucherType);
            log.info("按pdf解析成功 extractXBRLFromPDF:vi={}", vi);

            return vi;
        } else {
            throw new PdfVoucherParseException("pdf解析失败,不支持的pdf文件类型");
        }
    }

    /**
     * Rules are checked in order, and the first two are prefix matches. Every NO_TAX... tag
     * (NO_TAX_INCOME, _JIANGSU, _ZHEJIANG) maps to ntrev_gpm_issuer, and every CZ_EI... tag maps
     * to efi; for example, CZ_EI_HUNAN starts with "CZ_EI" and gives efi. CZ_CTP must match
     * exactly.
     */
    private static String voucherTypeByInvoiceTag(String invoiceTag) {
        if (invoiceTag.startsWith("NO_TAX")) {
            log.info("xml content是ntrev非税格式");
            return VoucherTypeEnum.ntrev_gpm_issuer.name();
        }

        if (invoiceTag.startsWith(PdfVoucherType.CZ_EI.name())) {
            log.info("xml content是efi财政票据格式");
            return VoucherTypeEnum.efi.name();
        }

        if (invoiceTag.equals(PdfVoucherType.CZ_CTP.name())) {
            log.info("xml content是国库票据格式");
            return VoucherTypeEnum.ctp.name();
        }

        // Each tag that the PdfVoucherUtil parsers set matches one of the rules above, so only a
        // tag from somewhere else reaches this throw.
        log.warn("根据xml content无法确认凭证是财政efi还是非税ntrev或是国库凭证ctp");
        throw new PdfVoucherParseException("从pdf解析出xml内容识别凭证类型失败,即非CZ-EI也不是ntrev又不是CTP");
    }


}
