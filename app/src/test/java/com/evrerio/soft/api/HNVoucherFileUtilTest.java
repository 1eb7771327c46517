/*
 * Runs HNVoucherFileUtil against receipts made by HenanReceipt.build. It covers XML extraction
 * from a path, bytes or a stream, signature verification, the receipt-code and printed-number
 * checks, and tampering with the signature or the signed data. Verification returns true on
 * success and reports failures as RuntimeException messages, which the tests compare exactly. One
 * test reaches non-public stream forms by reflection, and the last runs ApiDemo in a separate JVM
 * under another default charset.
 */
package com.evrerio.soft.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrerio.soft.HenanReceipt;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HNVoucherFileUtilTest {

    /**
     * A fresh directory per test; write reuses the name receipt.pdf, so a second write in one test
     * replaces the first file.
     */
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
        // The byte-array form must extract exactly the same XML as the path form.
        assertEquals(xml, HNVoucherFileUtil.xtractXMLFromPDF(pdf));
        assertTrue(HNVoucherFileUtil.verifyVoucher(path));
        assertTrue(HNVoucherFileUtil.verifyVoucher(pdf));
    }

    @Test
    void streamFormChecksTheReceiptCode() throws Exception {
        String path = write(HenanReceipt.build("41010124", "0000000215", "20231108", false));
        // Each call gets its own stream because a read consumes it; 410101 matches the first six
        // digits of code 41010124 and is accepted, while 410102 is rejected with the code-mismatch
        // message.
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
        // tamper spoils only the unit signature over the GBK data; the expected message names both
        // signatures.
        byte[] pdf = HenanReceipt.build("41010124", "0000000215", "20231108", true);
        RuntimeException e = assertThrows(RuntimeException.class, () -> HNVoucherFileUtil.verifyVoucher(pdf));
        assertEquals("单位签名值验签失败，财政签名值验签失败", e.getMessage());
    }

    @Test
    void printedFieldDifferentFromXmlFails() throws Exception {
        // The face prints 0000000216 while the XML keeps 0000000215; the message quotes the XML
        // number first, then the printed one.
        String path = write(HenanReceipt.build("41010124", "0000000216", "20231108", false));
        RuntimeException e = assertThrows(RuntimeException.class, () -> HNVoucherFileUtil.verifyVoucher(path));
        assertEquals("xml数据文件中的票据号码[0000000215]和票面中票据号码[0000000216]不符！", e.getMessage());
    }

    @Test
    void dashedIssueDateAnd410602ReceiptsVerify() throws Exception {
        // A dashed issue date in the XML must verify, and so must code 41060224, both by path and
        // by bytes.
        assertTrue(HNVoucherFileUtil.verifyVoucher(write(HenanReceipt.build("41010124", "0000000215", "2023-11-08", false))));
        byte[] pdf = HenanReceipt.build("41060224", "0000000215", "20231108", false);
        assertTrue(HNVoucherFileUtil.verifyVoucher(write(pdf)));
        assertTrue(HNVoucherFileUtil.verifyVoucher(pdf));
    }

    @Test
    void xmlDataEditedAfterSigningFails() throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so the binary PDF survives the string
        // round trip; 200.00 and 900.00 have the same length, so the PDF's byte offsets stay
        // valid.
        String genuine = new String(HenanReceipt.build("41010124", "0000000215", "20231108", false), StandardCharsets.ISO_8859_1);
        byte[] pdf = genuine.replace("<TotalAmount>200.00</TotalAmount>", "<TotalAmount>900.00</TotalAmount>").getBytes(StandardCharsets.ISO_8859_1);
        // Extraction does not check signatures, so the edited amount reads back.
        assertTrue(HNVoucherFileUtil.xtractXMLFromPDF(pdf).contains("<TotalAmount>900.00</TotalAmount>"));
        // Verification fails the same way by path and by bytes, with the unit-signature failure
        // repeated in the message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> HNVoucherFileUtil.verifyVoucher(write(pdf)));
        assertEquals("单位签名值验签失败，单位签名值验签失败", e.getMessage());
        e = assertThrows(RuntimeException.class, () -> HNVoucherFileUtil.verifyVoucher(pdf));
        assertEquals("单位签名值验签失败，单位签名值验签失败", e.getMessage());
    }

    @Test
    void streamFormsReadTheFileTwice() throws Exception {
        String path = write(HenanReceipt.build("41010124", "0000000215", "20231108", false));
        // Looked up by exact parameter types; setAccessible allows a call to a non-public method,
        // and invoke with a null target requires the method to be static.
        Method stream = HNVoucherFileUtil.class.getDeclaredMethod("verifyVoucher", InputStream.class, String.class);
        Method withOutEinvoice = HNVoucherFileUtil.class.getDeclaredMethod("verifyVoucherWithOutEinvoice", FileInputStream.class, String.class);
        for (Method m : new Method[] {stream, withOutEinvoice}) {
            m.setAccessible(true);
            try (FileInputStream in = new FileInputStream(path)) {
                // Each method gets a fresh FileInputStream and must return true for the full code.
                assertEquals(true, m.invoke(null, in, "41010124"), m.getName());
            }
        }
    }

    @Test
    void apiDemoVerifiesUnderAnotherDefaultCharset() throws Exception {
        // Where the backslash is not a path separator, this whole string is one file name directly
        // inside dir, which is also the child process's working directory.
        Files.write(dir.resolve("C:\\Users\\demo_user\\Desktop\\240428 河南验签适配\\新增开具端-河南省财政电子票据材料\\测试样票\\41010124-0000000215.pdf"),
                HenanReceipt.build("41010124", "0000000215", "20231108", false));
        // Uses the same java executable and class path as the test JVM, with file.encoding forced
        // to ISO-8859-1 so the demo runs under a non-UTF-8 default charset; stderr is merged so a
        // failure's stack trace shows in the assertion message.
        Process demo = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dfile.encoding=ISO-8859-1",
                "-cp", System.getProperty("java.class.path"), ApiDemo.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so the child cannot block on a full pipe;
        // ISO-8859-1 decodes the child's output one byte per character.
        String out = new String(demo.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(0, demo.waitFor());
        // The demo's last output line must be exactly true.
        assertTrue(out.endsWith(System.lineSeparator() + "true" + System.lineSeparator()), out);
    }
}
