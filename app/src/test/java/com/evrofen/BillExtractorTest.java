/*
 * Tests the bill extractor on signed PDFs built in memory. trustedCa makes one CA, and each bill
 * call gets a fresh signer certificate from it. bill attaches hidexml.zip to a new PDF and appends
 * a detached CMS signature, and the tests check verify, pdfToXml, main and ofdToXbrl against the
 * XML inside. trustedCa must run first because it fills caKeys, which every bill call reads. It
 * also loads TestInputs, whose static block registers the "BC" provider that the signing code
 * names.
 */
package com.evrofen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BillExtractorTest {
    /**
     * Signer subject that verify accepts; the third assertion of the verify test shows that a
     * signer with the same O but another CN fails the signer check.
     */
    static final String CENTRE = "O=12330000470034352M,CN=浙江省财政票据管理中心";
    static final byte[] XML = "<Bill><Payer>张三</Payer><Amount>200.00</Amount></Bill>".getBytes(StandardCharsets.UTF_8);
    /**
     * Set once by trustedCa and read by every bill call, which signs each new signer certificate
     * with its private key.
     */
    static KeyPair caKeys;

    /** The CA is read by the JDK's certificate factory, which knows no SM2 keys: P-256 here. */
    @BeforeAll
    static void trustedCa() throws Exception {
        caKeys = TestInputs.keyPair("secp256r1");
        X509Certificate ca = TestInputs.cert("CN=Test CA", caKeys.getPublic(), "CN=Test CA", caKeys.getPrivate(), "SHA256withECDSA");
        // Resolves the directory the test classes load from, which is on the classpath, so ca.cer
        // lands at the classpath root.
        Path classes = Paths.get(BillExtractorTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Files.write(classes.resolve("ca.cer"), ca.getEncoded());
    }

    static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ZipOutputStream before toByteArray writes the entry end and the central
        // directory; reading the buffer inside the block would give an incomplete archive.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
        }
        return out.toByteArray();
    }

    /** A bill with hidexml.zip, signed (detached CMS over the byte range) by a signer with the given subject. */
    static byte[] bill(String subject) throws Exception {
        KeyPair keys = TestInputs.keyPair("secp256r1");
        // The issuer name equals the CA subject and the certificate is signed with caKeys, so it
        // chains to the ca.cer written in trustedCa.
        X509Certificate cert = TestInputs.cert(subject, keys.getPublic(), "CN=Test CA", caKeys.getPrivate(), "SHA256withECDSA");
        try (PDDocument doc = PDDocument.load(TestInputs.pdfWithAttachment(null, "hidexml.zip", zip("hidexml.xml", XML)))) {
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            // PDFBox hands the callback the bytes of the signature's byte range; generate(...,
            // false) leaves them out of the CMS, so the result is a detached signature over
            // exactly that range.
            doc.addSignature(signature, content -> {
                try {
                    CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
                    generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                            .build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider("BC").build(keys.getPrivate()), cert));
                    generator.addCertificate(new JcaX509CertificateHolder(cert));
                    return generator.generate(new CMSProcessableByteArray(content.readAllBytes()), false).getEncoded();
                } catch (Exception e) {
                    // SignatureInterface may throw only IOException, so the checked BouncyCastle
                    // exceptions are wrapped.
                    throw new IOException(e);
                }
            });
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The incremental save appends the signature revision after the unchanged original
            // bytes, so the title Bill-A stays inside the signed range, where TestInputs.tamper
            // can change it.
            doc.saveIncremental(out);
            return out.toByteArray();
        }
    }

    @Test
    void verifyChecksSignerAndSignature() throws Exception {
        byte[] bill = bill(CENTRE);
        // Index 0 holds the signer-subject check and index 1 the signature check. Tampering with
        // the title keeps index 0 true but turns index 1 false.
        assertArrayEquals(new boolean[] {true, true}, BillExtractor.verify(bill));
        assertArrayEquals(new boolean[] {true, false}, BillExtractor.verify(TestInputs.tamper(bill)));
        assertFalse(BillExtractor.verify(bill("O=12330000470034352M,CN=Other"))[0]);
    }

    @Test
    void mainPrintsTheXmlOfTheBillAtItsSamplePath() throws Exception {
        byte[] bill = bill(CENTRE);
        assertArrayEquals(XML, BillExtractor.pdfToXml(bill));
        // inKid moves the attachment into a child node of the name tree, so extraction must also
        // search kids and not only the root names.
        assertArrayEquals(XML, BillExtractor.pdfToXml(TestInputs.inKid(bill)));
        Files.write(Paths.get("target/22.pdf"), bill);
        Path sample = Paths.get("d:/11/22.pdf");
        Files.createDirectories(sample.getParent());
        // main takes no arguments here, so the bill is written to the fixed path the test name
        // refers to before main runs.
        Files.write(sample, bill);
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Stdout is captured as UTF-8 so that the Chinese payer name in XML can be compared
            // after decoding.
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            BillExtractor.main(new String[0]);
        } finally {
            // The finally block restores System.out even when main throws, so later tests still
            // print to the real console.
            System.setOut(stdout);
            Files.delete(sample);
            Files.delete(sample.getParent());
            Files.delete(sample.getParent().getParent());
        }
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains(new String(XML, StandardCharsets.UTF_8)));
    }

    @Test
    void ofdToXbrlJoinsTheZjEntries() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("Doc_0/Document.xml"));
            zip.write("<ofd:Document/>".getBytes(StandardCharsets.UTF_8));
            // The expected result holds only this Res/zj entry, joined without its newlines, and
            // leaves out Doc_0/Document.xml.
            zip.putNextEntry(new ZipEntry("Doc_0/Res/zj/voucher.xbrl"));
            zip.write("<xbrl>\n<Amount>200.00</Amount>\n</xbrl>".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("<xbrl><Amount>200.00</Amount></xbrl>", new String(BillExtractor.ofdToXbrl(out.toByteArray()), StandardCharsets.UTF_8));
    }
}
