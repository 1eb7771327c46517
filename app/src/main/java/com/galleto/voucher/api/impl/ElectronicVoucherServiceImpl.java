/*
 * Reads an electronic voucher file, checks its signature and turns it into issuer-side XBRL, then
 * derives a receiver-side XBRL file from it. verify picks a verifier by file, but returns early
 * for digital invoices. extractXBRL routes by file kind (XML, OFD, PDF, otherwise ZIP) to a parser
 * that returns a VoucherFileInfo holding a voucher type and an XBRL file path. The issuer
 * generateXBRL reads that path, converts the XML to JSON, fills the receiver's required fields and
 * writes the receiver file; the path-based overload runs extractXBRL first and feeds its result
 * into it.
 */
package com.galleto.voucher.api.impl;

import api.VoucherFileInfo;
import api.VoucherFileUtil;
import api.tools.DigitalInvoiceVO;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.api.ElectronicVoucherService;
import com.galleto.voucher.api.util.EinvUtil;
import com.galleto.voucher.common.enums.VoucherTypeEnum;
import com.galleto.voucher.common.exceptions.VoucherParseException;
import com.galleto.voucher.common.exceptions.VoucherVerifyException;
import com.galleto.voucher.common.pojo.accounting.AccountingEntityInformation;
import com.galleto.voucher.common.pojo.einvoice.AdditionalInformation;
import com.galleto.voucher.common.pojo.einvoice.BasicInformation;
import com.galleto.voucher.common.pojo.einvoice.BuyerInformation;
import com.galleto.voucher.common.pojo.einvoice.EInvoice;
import com.galleto.voucher.common.pojo.einvoice.EInvoiceData;
import com.galleto.voucher.common.pojo.einvoice.Header;
import com.galleto.voucher.common.pojo.einvoice.InherentLabel;
import com.galleto.voucher.common.pojo.einvoice.LabelBase;
import com.galleto.voucher.common.pojo.einvoice.SellerInformation;
import com.galleto.voucher.common.pojo.receiver.IReceiver;
import com.galleto.voucher.common.utils.EinvoiceUtil;
import com.galleto.voucher.common.utils.FileUtil;
import com.galleto.voucher.common.utils.XmlUtil;
import com.galleto.voucher.ofd.OfdParser;
import com.galleto.voucher.ofd.pojo.OFD;
import com.galleto.voucher.util.pdfparsers.PdfVoucherExtractor;
import com.galleto.voucher.verification.VoucherVerifier;
import com.galleto.voucher.verification.VoucherVerifierFactory;
import com.galleto.voucher.xbrl.factory.ReceiverUtil;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElectronicVoucherServiceImpl implements ElectronicVoucherService {

    private static final Logger log = LoggerFactory.getLogger(ElectronicVoucherServiceImpl.class);

    @Override
    public void verify(String filePath) throws VoucherVerifyException {
        //判断是否是全电发票，全电发票不支持验签
        boolean isAei = EinvUtil.isAei(filePath);
        // Digital invoices return without any check, so the caller sees the same quiet success as
        // a passing signature.
        if (isAei) {
            log.info("数电票暂不支持验签");
            return;
        }
        // The factory picks the verifier from the file itself, so one entry point serves every
        // supported format.
        VoucherVerifier vv = VoucherVerifierFactory.getVerifierByFile(filePath);
        boolean checkResult = vv.verify(filePath);
        log.info("verify:checkResult={}", checkResult);
        // A false result is raised as an unchecked RuntimeException carrying the result, not as
        // the declared VoucherVerifyException.
        if (!checkResult) {
            throw new RuntimeException("verify 验签失败 checkResult= " + checkResult);
        }
    }

    @Override
    public VoucherFileInfo extractXBRL(String filePath) {
        log.info("extractXBRL.start, filePath={}", filePath);
        // This runs outside the try, so its failures reach the caller unwrapped rather than as
        // VoucherParseException.
        FileUtil.checkFileType(filePath);
        try {
            // The checks run in order XML, OFD, PDF; any file that is none of these is handed to
            // the ZIP extractor.
            if (FileUtil.isXml(filePath)) {
                log.info("parse xml, filePath={}", filePath);
                return parseXml(filePath);
            }
            if (FileUtil.isOfd(filePath)) {
                log.info("parse ofd, filePath={}", filePath);
                return parseOfd(filePath);
            }
            if (FileUtil.isPdf(filePath)) {
                log.info("parse pdf, filePath={}", filePath);
                return PdfVoucherExtractor.extractXbrl(filePath);
            }
            //zip 解析
            log.info("parse zip, filePath={}", filePath);
            VoucherFileInfo vi = VoucherFileUtil.extractXBRLFromZIP(filePath);
            log.info("extractXBRLFromZIP: vi={}, filePath={}", vi, filePath);
            return vi;
        } catch (Exception e) {
            // Every parser failure, including the RuntimeException from parseXml, becomes a
            // VoucherParseException built from the message only; the original exception appears
            // only in the log.
            log.error("extractXBRL err, filePath={}, error={}", filePath, e.getMessage(), e);
            throw new VoucherParseException("extractXBRL err: " + e.getMessage());
        }
    }

    /**
     * OFD files are split into two paths: digital invoices are rebuilt from the document's custom
     * data, and all others go to the generic OFD extractor.
     */
    private VoucherFileInfo parseOfd(String filePath) throws Exception {
        boolean isAei = false;
        OFD ofd = OfdParser.parseOfdFromFile(filePath);
        // With no custom data the file cannot be detected as a digital invoice and falls straight
        // to the generic path.
        if (ofd.getDocBody().getDocInfo().getCustomDatas() != null) {
            // Detection rests on the custom datum named 发票号码 having exactly 20 characters; a
            // 20-character number takes the digital path, while an 8-character one does not.
            isAei = ofd.getDocBody().getDocInfo().getCustomDatas().getCustomData()
                    .stream().filter(x -> "发票号码".equals(x.getName()))
                    .anyMatch(x -> x.getValue().length() == 20);
            if (isAei) {
                // Collectors.toMap throws on two entries with the same name or on a null value,
                // and extractXBRL then wraps that error.
                Map<String, String> ofdXmlMap = ofd.getDocBody().getDocInfo()
                        .getCustomDatas().getCustomData().stream()
                        .collect(Collectors.toMap(OFD.CustomData::getName, OFD.CustomData::getValue));
                log.info("extractXBRLFromOFD:全电发票 ofdXmlMap={}", ofdXmlMap);
                // The VAT type is read from the file separately, not from the custom-data map.
                String vatType = VoucherFileUtil.extractVatTypeFromOFD(filePath);

                log.info("vatType={}", vatType);
                EInvoice ei = EinvoiceUtil.fromOfd(ofdXmlMap);
                // The VAT label is attached only when fromOfd produced a header; otherwise the
                // invoice is written without it.
                if (ei.getHeader() != null) {
                    LabelBase vatTypelabel = new LabelBase();
                    vatTypelabel.setLabelCode(vatType);
                    InherentLabel il = new InherentLabel();
                    il.setGeneralOrSpecialVAT(vatTypelabel);
                    ei.getHeader().setInherentLabel(il);
                }
                // The string returned by toXml is stored as the XBRL file path that generateXBRL
                // later reads.
                String einvoiceFile = EinvoiceUtil.toXml(ei);
                VoucherFileInfo vi = new VoucherFileInfo();
                vi.setVoucherType("einv_ord_issuer");
                vi.setXbrlFilePath(einvoiceFile);
                // Only the code "01" selects the special type; any other value, null included,
                // keeps the ordinary type.
                if ("01".equals(vatType)) {
                    vi.setVoucherType("einv_spcl_issuer");
                }
                return vi;
            }
        }
        log.info("extractXBRLFromOFD:是否全电发票={}", isAei);
        VoucherFileInfo vi = VoucherFileUtil.extractXBRLFromOFD(filePath);
        log.info("extractXBRLFromOFD:vi={}", vi);
        return vi;
    }

    private VoucherFileInfo parseXml(String filePath) throws IOException {
        String xmlValue = com.landalin.xbrl.xbrljson.util.FileUtil.readFile(filePath);
        // Detection is a plain substring test on the raw text: all three tags must appear, and the
        // XML is not parsed.
        boolean isAei = xmlValue.contains("<EInvoice>") && xmlValue.contains("<Header>") && xmlValue.contains("<EIid>");
        if (isAei) {
            // 全电发票
            VoucherFileInfo vi = new VoucherFileInfo();
            vi.setVoucherType(VoucherTypeEnum.einv_ord_issuer.name());
            // The text "专用发票" anywhere in the file switches the type to special.
            if (xmlValue.contains("专用发票")) {
                vi.setVoucherType("einv_spcl_issuer");
            }
            // The source file itself serves as the issuer XBRL, with no conversion step.
            vi.setXbrlFilePath(filePath);
            return vi;
        }

        // Any XML without those tags is rejected; extractXBRL wraps this into
        // VoucherParseException.
        throw new RuntimeException("不是有效的数电票xml文件");
    }

    /**
     * Copies the flat fields of a parsed PDF invoice into the nested EInvoice shape: the number
     * becomes the header id, the VAT type becomes an inherent label, and amounts, parties and
     * remark go into their sections.
     */
    private EInvoice fromPdfVO(DigitalInvoiceVO di) {
        Header header = new Header();
        header.setEIid(di.getInvoiceNumber());
        LabelBase vatType = new LabelBase();
        vatType.setLabelCode(di.getGeneralOrSpecialVAT());
        InherentLabel il = new InherentLabel();
        il.setGeneralOrSpecialVAT(vatType);
        header.setInherentLabel(il);
        BasicInformation basic = new BasicInformation();
        basic.setRequestTime(di.getIssueDate());
        basic.setTotalTaxAm(di.getTotalTax());
        basic.setTotalTaxIncludedAmount(di.getTotalAmount());
        BuyerInformation buyer = new BuyerInformation();
        buyer.setBuyerName(di.getBuyer());
        buyer.setBuyerIdNum(di.getBuyerTaxNo());
        SellerInformation seller = new SellerInformation();
        seller.setSellerIdNum(di.getSellerTaxNo());
        seller.setSellerName(di.getSeller());
        AdditionalInformation additionalInformation = new AdditionalInformation();
        additionalInformation.setRemark(di.getRemark());
        EInvoiceData data = new EInvoiceData();
        data.setBasicInformation(basic);
        data.setBuyerInformation(buyer);
        data.setSellerInformation(seller);
        data.setAdditionalInformation(additionalInformation);
        EInvoice ei = new EInvoice();
        ei.setHeader(header);
        ei.setEInvoiceData(data);
        return ei;
    }

    /**
     * Missing keys default to "-" for numbers, dates and tax ids and to "0.00" for amounts; the
     * invoice number fills both the unique code and the number.
     */
    private JSONObject createAeiJson(Map<String, String> ofdXmlMap) {
        JSONObject jo = new JSONObject();
        jo.put("UniqueCodeOfInvoice", ofdXmlMap.getOrDefault("发票号码", "-"));
        jo.put("NumberOfInvoice", ofdXmlMap.getOrDefault("发票号码", "-"));
        jo.put("DateOfIssue", ofdXmlMap.getOrDefault("开票日期", "-"));
        jo.put("TotalTaxAmount", ofdXmlMap.getOrDefault("合计税额", "0.00"));
        jo.put("TaxIncludedAmountInFigures", ofdXmlMap.getOrDefault("合计金额", "0.00"));
        jo.put("TaxpayerIdentificationNumberUnifiedSocialCreditCodeOfPurchaser", ofdXmlMap.getOrDefault("购买方纳税人识别号", "-"));
        jo.put("TaxpayerIdentificationNumberUnifiedSocialCreditCodeOfSeller", ofdXmlMap.getOrDefault("销售方纳税人识别号", "-"));
        JSONObject purchaserJson = new JSONObject();
        purchaserJson.put("TaxpayerIdentificationNumberUnifiedSocialCreditCodeOfPurchaser", ofdXmlMap.getOrDefault("购买方纳税人识别号", "-"));
        JSONObject sellerJson = new JSONObject();
        sellerJson.put("TaxpayerIdentificationNumberUnifiedSocialCreditCodeOfSeller", ofdXmlMap.getOrDefault("销售方纳税人识别号", "-"));
        JSONObject amountJson = new JSONObject();
        amountJson.put("TotalTaxAmount", ofdXmlMap.getOrDefault("合计税额", "0.00"));
        amountJson.put("TaxIncludedAmountInFigures", ofdXmlMap.getOrDefault("合计金额", "0.00"));
        return jo;
    }

    /**
     * Reads the same fields from an EInvoice object with no null checks, so a missing header or
     * data section throws NullPointerException.
     */
    private JSONObject createAeiJson(EInvoice ei) {
        JSONObject jo = new JSONObject();
        jo.put("UniqueCodeOfInvoice", ei.getHeader().getEIid());
        jo.put("NumberOfInvoice", ei.getHeader().getEIid());
        jo.put("DateOfIssue", ei.getEInvoiceData().getBasicInformation().getRequestTime());
        jo.put("TotalTaxAmount", ei.getEInvoiceData().getBasicInformation().getTotalTaxAm());
        jo.put("TaxIncludedAmountInFigures", ei.getEInvoiceData().getBasicInformation().getTotalTaxIncludedAmount());
        jo.put("TaxpayerIdentificationNumberUnifiedSocialCreditCodeOfPurchaser", ei.getEInvoiceData().getBuyerInformation().getBuyerIdNum());
        jo.put("TaxpayerIdentificationNumberUnifiedSocialCreditCodeOfSeller", ei.getEInvoiceData().getSellerInformation().getSellerIdNum());
        return jo;
    }

    @Override
    public VoucherFileInfo generateXBRL(VoucherFileInfo issuerVoucherFileInfo, IReceiver receiver, AccountingEntityInformation accountingEntityInformation) {
        log.info("issuerVoucherFileInfo={}", issuerVoucherFileInfo);
        try {
            // 电子对账单 不区分开具端与接收端
            if (receiver.getVoucherType() == VoucherTypeEnum.bkrs) {
                log.info("电子对账单不分开具端与接收端");
                return issuerVoucherFileInfo;
            }
            // The mismatch exception is caught below and rethrown as a new RuntimeException
            // carrying its message.
            if (!ReceiverUtil.voucherTypeMatch(issuerVoucherFileInfo.getVoucherType(), receiver.getVoucherType())) {
                throw new RuntimeException("类型不匹配." +
                        "开具端解析的xbrl类型:" + issuerVoucherFileInfo.getVoucherType() + "　"
                        + "接收端生成的xbrl类型:" + receiver.getVoucherType());
            }
            String xmlContent = com.landalin.xbrl.xbrljson.util.FileUtil.readFile(issuerVoucherFileInfo.getXbrlFilePath());
            String receiverXmlFileName = ReceiverUtil.generateReceiverFileName(issuerVoucherFileInfo.getXbrlFilePath());
            log.info("receiverXmlFileName={}", receiverXmlFileName);
            // A name that lacks "receiver" gets the receiver type as a prefix, so x.xml becomes
            // ctp_x.xml for a ctp receiver.
            if (!receiverXmlFileName.contains("receiver")) {
                receiverXmlFileName = receiver.getVoucherType() + "_" + receiverXmlFileName;
            }
            // For ctp the payload inside <Voucher> is Base64 text; it is decoded and read as GBK,
            // and this must happen before xml2Json or the JSON would hold only the encoded string.
            if (receiver.getVoucherType() == VoucherTypeEnum.ctp) {
                log.info("国库凭证解析出<Voucher>的base64串");
                String base64String = XmlUtil.extractVoucher(xmlContent);
                byte[] decodeBytes = Base64.getDecoder().decode(base64String);
                xmlContent = new String(decodeBytes, "gbk");
            }
            JSONObject jo = VoucherFileUtil.xml2Json(xmlContent);
            // Required receiver fields are filled from the issuer JSON first, so the generated
            // file is built from the filled copy.
            IReceiver filledRequiredReceiver = ReceiverUtil.filledRequired(receiver, jo);
            VoucherFileInfo vi = ReceiverUtil.generateXbrlFile(filledRequiredReceiver, accountingEntityInformation, receiverXmlFileName);
            log.info("generateXBRL vi:{}", vi);
            return vi;
        } catch (Exception e) {
            // Any failure here, including type mismatch or decoding errors, leaves as a
            // RuntimeException with the message only.
            log.error("generateXBRL err={}", e.getMessage(), e);
            throw new RuntimeException("generateXBRL err:" + e.getMessage());
        }

    }

    @Override
    public VoucherFileInfo generateXBRL(String filePath, IReceiver receiver, AccountingEntityInformation accountingEntityInformation) {
        // Failures while extracting surface as VoucherParseException and are not rewrapped,
        // because generateXBRL is never reached.
        VoucherFileInfo issuerVoucherFileInfo = extractXBRL(filePath);
        return generateXBRL(issuerVoucherFileInfo, receiver, accountingEntityInformation);
    }

}
