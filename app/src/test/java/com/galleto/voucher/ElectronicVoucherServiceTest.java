/*
 * Drives ElectronicVoucherService end to end on voucher files that VoucherSamples writes under
 * target/vouchers. The tests cover type detection and XBRL extraction, signature checks on
 * genuine, tampered, expired and untrusted samples, XBRL generation from issuer files plus
 * receiver fields, and conversions between XBRL, JSON and XML. makeVouchers runs once before all
 * tests: it puts BouncyCastle first among providers, builds every shared sample path, and points
 * the service at the certs directory holding the test root, so every verify call relies on that
 * setup. The tests keep two kinds of error apart: a VoucherVerifyException with code 2000 means
 * the voucher is not supported, while any other RuntimeException means a check failed.
 */
package com.galleto.voucher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.VoucherFileInfo;
import api.tools.PdfVoucherType;

import com.alibaba.fastjson.JSONObject;
import com.galleto.voucher.api.ElectronicVoucherService;
import com.galleto.voucher.api.impl.ElectronicVoucherServiceImpl;
import com.galleto.voucher.common.exceptions.VoucherVerifyException;
import com.galleto.voucher.common.pojo.accounting.AccountingEntityInformation;
import com.galleto.voucher.common.pojo.receiver.CtpReceiver;
import com.galleto.voucher.common.pojo.receiver.CzpjReceiver;
import com.galleto.voucher.common.pojo.receiver.EInvOrdReceiver;
import com.galleto.voucher.common.pojo.receiver.EInvSpclReceiver;
import com.galleto.voucher.common.pojo.receiver.EfiReceiver;
import com.galleto.voucher.signature.seal.SesSignature;
import com.galleto.voucher.util.EVoucherFileUtil;
import com.galleto.voucher.util.PdfAttachmentUtil;
import com.galleto.voucher.util.PdfXbrlUtil;
import com.landalin.xbrl.xbrljson.reader.impl.BaseXbrlReader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.Security;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs V5-V8 through ElectronicVoucherService, on the files VoucherSamples makes.
 */
class ElectronicVoucherServiceTest {
    /**
     * One service instance serves all tests. initCertChain configures it in makeVouchers, so
     * verify results depend on that call having run first.
     */
    static final ElectronicVoucherService service = new ElectronicVoucherServiceImpl();
    /**
     * Every generateXBRL call passes this entity, and assertFacts checks that its name comes back
     * under AccountingEntityInformation.
     */
    static final AccountingEntityInformation entity = AccountingEntityInformation.builder()
            .accountingEntityName("测试单位").accountingEntityCode("91330000MA0000001Y").build();
    static VoucherSamples samples;
    static Path ntrevPdf, ctpPdf, sealedOfd, aeiOfd, aeiXml, xbrlZip;

    @BeforeAll
    static void makeVouchers() throws Exception {
        // insertProviderAt does nothing when a provider of the same name is already installed, so
        // the old "BC" is removed first. Position 1 then makes BouncyCastle the preferred provider
        // for lookups that name none.
        Security.removeProvider("BC");
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        samples = new VoucherSamples(Paths.get("target", "vouchers").toAbsolutePath());
        ntrevPdf = samples.ntrevPdf();
        ctpPdf = samples.ctpPdf();
        sealedOfd = samples.sealedOfd();
        aeiOfd = samples.aeiOfd();
        aeiXml = samples.aeiXml();
        xbrlZip = samples.xbrlZip();
        // The certs directory is where the VoucherSamples constructor wrote root.cer, the
        // self-signed root that issued the signer and maker certificates.
        service.initCertChain(samples.dir.resolve("certs").toString());
    }

    @Test
    void extractXBRLGivesTheTypeAndItsFile() throws Exception {
        // Each file maps to two values: the voucher type it must report and a text the extracted
        // file must contain. For the CTP PDF, only the outer EVoucher envelope is expected, with
        // the voucher still in Base64. The zip, the sealed OFD and the non-tax PDF all carry the
        // same XBRL, so they share the type and the N001 number.
        Map<Path, List<String>> expected = Map.of(ntrevPdf, List.of("ntrev_gpm_issuer", "N001"), ctpPdf, List.of("ctp", "<EVoucher><Voucher>"),
                sealedOfd, List.of("ntrev_gpm_issuer", "N001"), xbrlZip, List.of("ntrev_gpm_issuer", "N001"),
                aeiOfd, List.of("einv_spcl_issuer", "<EIid>24332000000012345678</EIid>"), aeiXml, List.of("einv_ord_issuer", "<EIid>24332000000087654321</EIid>"));
        expected.forEach((file, typeAndText) -> {
            VoucherFileInfo vi = service.extractXBRL(file.toString());
            assertEquals(typeAndText.get(0), vi.getVoucherType(), file.toString());
            assertTrue(read(vi.getXbrlFilePath()).contains(typeAndText.get(1)), file.toString());
        });
        // No sample input contains LabelCode, so this element must be added by the extraction of
        // the special-invoice OFD.
        assertTrue(read(service.extractXBRL(aeiOfd.toString()).getXbrlFilePath()).contains("<LabelCode>01</LabelCode>"));
    }

    @Test
    void verifyPassesSignedVouchersAndSkipsAllElectronicInvoices() {
        // aeiOfd and aeiXml carry no signature at all, yet verify must return normally for them.
        for (Path file : List.of(ntrevPdf, ctpPdf, sealedOfd, aeiOfd, aeiXml)) {
            assertDoesNotThrow(() -> service.verify(file.toString()), file.toString());
        }
    }

    @Test
    void verifyFailsOnATamperedCopy() throws Exception {
        for (Path file : List.of(ntrevPdf, ctpPdf, sealedOfd)) {
            String copy = samples.tampered(file).toString();
            // The tampered copy must still be classified like the original, so the failure below
            // comes from the signature check and not from type detection.
            assertEquals(service.extractXBRL(file.toString()).getVoucherType(), service.extractXBRL(copy).getVoucherType());
            RuntimeException e = assertThrows(RuntimeException.class, () -> service.verify(copy), copy);
            // The failure must not be a VoucherVerifyException, because that type with code 2000
            // is kept for unsupported vouchers.
            assertFalse(e instanceof VoucherVerifyException, e.getMessage());
        }
    }

    @Test
    void verifyTakesAnExpiredSignerOnlyFromTheChainAndTheSignatureOnlyWithTheDigestOfTheFile() throws Exception {
        KeyPair key = VoucherSamples.sm2KeyPair();
        // The signing time is 500 days ago. The certificate below is valid from 1000 to 365 days
        // ago, so it expired a year ago but was valid when this OFD says it signed.
        Date signed = new Date(System.currentTimeMillis() - 500 * 86_400_000L);
        Path expired = samples.sealedOfd("expired.ofd", samples.certificate("CN=Expired Signer,O=Test,C=CN", key, false, -1000, -365), key.getPrivate(), signed);
        // pkcs7Ofd(true) keeps the default signed attributes, which include the message digest of
        // Signature.xml.
        for (Path file : List.of(expired, samples.pkcs7Ofd(true))) {
            assertDoesNotThrow(() -> service.verify(file.toString()), file.toString());
        }
        // Same key and dates as above, but with ca=true the certificate is self-issued rather than
        // issued by the test root, so it cannot chain to root.cer.
        Path untrusted = samples.sealedOfd("untrusted.ofd", samples.certificate("CN=Untrusted Signer,O=Test,C=CN", key, true, -1000, -365), key.getPrivate(), signed);
        // pkcs7Ofd(false) signs only a content-type attribute, so its signature does not cover a
        // digest of the file and must be refused.
        for (Path file : List.of(untrusted, samples.pkcs7Ofd(false))) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> service.verify(file.toString()), file.toString());
            assertFalse(e instanceof VoucherVerifyException, e.getMessage());
        }
        assertThrows(RuntimeException.class, () -> EVoucherFileUtil.verifyCertIsTrust(null));
    }

    @Test
    void aSealSignatureEncodesToTheBytesItWasReadFrom() throws Exception {
        byte[] signedValue;
        try (ZipFile ofd = new ZipFile(sealedOfd.toFile())) {
            // SignedValue.dat holds the DER bytes that VoucherSamples.sealedOfd built for the seal
            // signature.
            signedValue = ofd.getInputStream(ofd.getEntry("Doc_0/Signs/Sign_0/SignedValue.dat")).readAllBytes();
        }
        SesSignature signature = SesSignature.getInstance(signedValue);
        // Re-encoding the parsed signature must give the same bytes, because the signature value
        // was computed over the DER of its parts.
        assertArrayEquals(signedValue, signature.getEncoded());
        // The parsed toSign object and its raw ASN.1 form must encode identically.
        assertArrayEquals(signature.getToSignAsn1().getEncoded(), signature.getToSign().getEncoded());
    }

    @Test
    void pdfAttachmentInAKidNodeIsReadInTheGbkItDeclares() throws Exception {
        String xml = "<?xml version='1.0' encoding='gbk'?><Voucher>收款单位</Voucher>";
        // The bytes are GBK and the XML declaration names gbk, so the string matches the original
        // only if the attachment is decoded with the declared charset and is found inside the kid
        // node.
        assertEquals(xml, PdfAttachmentUtil.extractAttachments(samples.attachmentInKidPdf(xml.getBytes("GBK")).toString()));
    }

    @Test
    void pdfTextWithAHenanAddressIsNoHenanReceipt() {
        // The text starts as an ordinary electronic invoice, and the Henan province name appears
        // only in the buyer address, so detection must go by the title line and not by any mention
        // of the province.
        assertEquals(PdfVoucherType.DIGITAL_INVOICE, PdfXbrlUtil.voucherType("电子发票(普通发票)发票号码:24412000000012345678\n购买方地址:河南省郑州市\n"));
        assertEquals(PdfVoucherType.CZ_EI_HENAN, PdfXbrlUtil.voucherType("河南省政府非税收入财政票据(电子)\n"));
    }

    @Test
    void verifyRefusesUnsupportedVouchersWithCode2000() throws Exception {
        // The blank PDF has no attachment and no known title, and the XBRL zip has no signature;
        // although extractXBRL accepts the zip, verify refuses both with code "2000".
        for (Path file : List.of(samples.blankPdf(), xbrlZip)) {
            assertEquals("2000", assertThrows(VoucherVerifyException.class, () -> service.verify(file.toString())).getCode());
        }
    }

    @Test
    void generateXBRLWritesTheIssuerValuesAndTheReceiverFields() throws Exception {
        // Issuer values such as InvoiceNumber come from aeiXml, and ContractNumber comes from the
        // receiver builder, so both sources must reach the output.
        assertFacts(service.generateXBRL(aeiXml.toString(), EInvOrdReceiver.builder().contractNumber("HT-1").build(), entity),
                "einv_ord_receiver", Map.of("InvoiceNumber", "24332000000087654321", "SellerName", "销方公司", "TotalTax-includedAmount", "113.00", "ContractNumber", "HT-1"));
        assertFacts(service.generateXBRL(aeiOfd.toString(), EInvSpclReceiver.builder().usageConfirmation("抵扣").build(), entity),
                "einv_spcl_receiver", Map.of("InvoiceNumber", "24332000000012345678", "SellerIdNum", "91330000MA0000000X", "UsageConfirmation", "抵扣"));
        assertFacts(service.generateXBRL(ctpPdf.toString(), CtpReceiver.builder().whetherVoucherHasBeenBooked(true).build(), entity),
                "ctp", Map.of("UniqueCodeOfInvoice", "33000020245201V001", "XPayAmt", "200.00", "WhetherVoucherHasBeenBooked", "true"));
        // There is no efi sample file, so the VoucherFileInfo is filled by hand and points at an
        // issuer XML written next to the other samples.
        VoucherFileInfo efi = new VoucherFileInfo();
        efi.setVoucherType("efi");
        efi.setXbrlFilePath(Files.write(samples.dir.resolve("efi_issuer.xml"), ("<EInvoice><Header><EInvoiceID>E001</EInvoiceID></Header><EInvoiceData>"
                + "<Main><IssueDate>20240105</IssueDate><TotalAmount>200.00</TotalAmount></Main></EInvoiceData></EInvoice>").getBytes(StandardCharsets.UTF_8)).toString());
        assertFacts(service.generateXBRL(efi, EfiReceiver.builder().invoicingPartyName("开票单位").build(), entity),
                "efi", Map.of("EInvoiceID", "E001", "IssueDate", "20240105", "TotalAmount", "200.00", "InvoicingPartyName", "开票单位"));
        // A CzpjReceiver with efi info still yields type efi but under the EINVOICE_ID field name,
        // and its boolean fields are written as "true"/"false".
        assertFacts(service.generateXBRL(efi, CzpjReceiver.builder().whetherInvoiceIsRedInvoice(false).whetherInvoiceHasBeenChecked(true)
                .whetherInvoiceHasBeenBooked(false).build(), entity), "efi", Map.of("EINVOICE_ID", "E001", "WhetherInvoiceHasBeenChecked", "true"));
        // aeiXml is an einv_ord voucher, so pairing it with a CtpReceiver must fail, with a
        // message containing 类型不匹配.
        RuntimeException e = assertThrows(RuntimeException.class, () -> service.generateXBRL(aeiXml.toString(), CtpReceiver.builder().build(), entity));
        assertTrue(e.getMessage().contains("类型不匹配"), e.getMessage());
    }

    @Test
    void xbrl2JsonAndBackKeepTheFacts() throws Exception {
        String xbrl = read(service.generateXBRL(aeiXml.toString(), EInvOrdReceiver.builder().build(), entity).getXbrlFilePath());
        String back = service.json2Xbrl(service.xbrl2Json(xbrl, "einv_ord_receiver").toJSONString(), "einv_ord_receiver");
        BaseXbrlReader reader = new BaseXbrlReader();
        // The round trip is compared on the facts that BaseXbrlReader parses, not on the XML text,
        // so formatting differences do not matter.
        assertEquals(reader.readXbrlDataWithXml(xbrl), reader.readXbrlDataWithXml(back));
        // An unknown configuration code makes xbrl2Json return null, but makes json2Xbrl throw
        // with the code named in the message.
        assertNull(service.xbrl2Json(xbrl, "no_such_config"));
        Exception e = assertThrows(Exception.class, () -> service.json2Xbrl("{}", "no_such_config"));
        assertTrue(e.getMessage().contains("没有找到配置文件信息，配置编号[no_such_config]"), e.getMessage());
    }

    @Test
    void xml2JsonDropsTheRootAndMakesArraysOfRepeatedElements() {
        JSONObject json = service.xml2Json("<Root><Header><Id>1</Id></Header><Item><No>1</No></Item><Item><No>2</No></Item></Root>");
        // The Root element is dropped, the two Item siblings become one array, and leaf values
        // stay strings even when numeric.
        assertEquals("{\"Header\":{\"Id\":\"1\"},\"Item\":[{\"No\":\"1\"},{\"No\":\"2\"}]}", json.toJSONString());
    }

    private static void assertFacts(VoucherFileInfo vi, String type, Map<String, String> facts) {
        assertEquals(type, vi.getVoucherType());
        JSONObject json = service.xbrl2Json(read(vi.getXbrlFilePath()), type);
        // Each fact is read as a string and named in the failure message. The entity check below
        // is shared by every generateXBRL case.
        facts.forEach((field, value) -> assertEquals(value, json.getString(field), field));
        assertEquals("测试单位", json.getJSONObject("AccountingEntityInformation").getString("AccountingEntityName"));
    }

    private static String read(String file) {
        // assertDoesNotThrow turns an IOException into a test failure that carries the cause, and
        // returns the file text.
        return assertDoesNotThrow(() -> Files.readString(Paths.get(file)));
    }
}
