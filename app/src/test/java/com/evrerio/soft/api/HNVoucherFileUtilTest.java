package com.evrerio.soft.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrerio.soft.HenanReceipt;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HNVoucherFileUtilTest {

    @TempDir
    Path dir;

    private String write(byte[] pdf) throws Exception {
        Path path = dir.resolve("receipt.pdf");
        Files.write(path, pdf);
        return path.toString();
    }

    @Test
    void extractsAndVerifiesByPathAndByBytes() throws Exception {
        byte[] pdf = HenanReceipt.build("41010124", "0000000215", "20231108", false);
        String path = write(pdf);
        String xml = HNVoucherFileUtil.xtractXMLFromPDF(path);
        assertTrue(xml.contains("<EInvoiceNumber>0000000215</EInvoiceNumber>"), xml);
        assertEquals(xml, HNVoucherFileUtil.xtractXMLFromPDF(pdf));
        assertTrue(HNVoucherFileUtil.verifyVoucher(path));
        assertTrue(HNVoucherFileUtil.verifyVoucher(pdf));
    }

    @Test
    void streamFormChecksTheReceiptCode() throws Exception {
        String path = write(HenanReceipt.build("41010124", "0000000215", "20231108", false));
        try (FileInputStream in = new FileInputStream(path)) {
            assertTrue(HNVoucherFileUtil.xtractXMLFromPDF(in, "410101").contains("<EInvoiceCode>41010124</EInvoiceCode>"));
        }
        try (FileInputStream in = new FileInputStream(path)) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> HNVoucherFileUtil.xtractXMLFromPDF(in, "410102"));
            assertEquals("票据代码不一致", e.getMessage());
        }
    }

    @Test
    void tamperedSignatureFails() throws Exception {
        byte[] pdf = HenanReceipt.build("41010124", "0000000215", "20231108", true);
        RuntimeException e = assertThrows(RuntimeException.class, () -> HNVoucherFileUtil.verifyVoucher(pdf));
        assertEquals("单位签名值验签失败，财政签名值验签失败", e.getMessage());
    }

    @Test
    void printedFieldDifferentFromXmlFails() throws Exception {
        String path = write(HenanReceipt.build("41010124", "0000000216", "20231108", false));
        RuntimeException e = assertThrows(RuntimeException.class, () -> HNVoucherFileUtil.verifyVoucher(path));
        assertEquals("xml数据文件中的票据号码[0000000215]和票面中票据号码[0000000216]不符！", e.getMessage());
    }

    @Test
    void dashedIssueDateAnd410602ReceiptsVerify() throws Exception {
        assertTrue(HNVoucherFileUtil.verifyVoucher(write(HenanReceipt.build("41010124", "0000000215", "2023-11-08", false))));
        byte[] pdf = HenanReceipt.build("41060224", "0000000215", "20231108", false);
        assertTrue(HNVoucherFileUtil.verifyVoucher(write(pdf)));
        assertTrue(HNVoucherFileUtil.verifyVoucher(pdf));
    }
}
