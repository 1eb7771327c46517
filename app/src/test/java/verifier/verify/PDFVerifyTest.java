/*
 * Builds one signed voucher PDF before any test and checks what PDFVerify returns for it and for
 * altered copies. signedVoucher fills the static fields base, hash, signatureValue and signerCert,
 * and voucher() formats the hash and signature into each attachment, so every test depends on it
 * running first. The tests then change the amount, wrap the PDF, damage its bytes or load a
 * certificate chain, and check the return code, exception or JSON that results.
 */
package verifier.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evrofen.TestInputs;
import com.galleto.voucher.util.EVoucherFileUtil;

import verifier.util.XmlUtil;

class PDFVerifyTest {
    /**
     * The XML declares GBK, and the attachment bytes and the bytes given to extractXml are both
     * encoded with it, so the signature covers the same bytes the PDF carries.
     */
    static final Charset GBK = Charset.forName("GBK");
    /**
     * The three %s are filled in order: the amount, the hex SM3 hash of the PDF and the Base64
     * signature value.
     */
    static final String XML = "<?xml version=\"1.0\" encoding=\"GBK\"?><EVoucher><Voucher><VoucherNo>V001</VoucherNo>"
            + "<Payer>张三</Payer><Amount>%s</Amount><Signature><HashAlgorithm>1.2.156.10197.1.401</HashAlgorithm>"
            + "<HashValue>%s</HashValue></Signature></Voucher><VoucherSignature><SignatureAlgorithm>1.2.156.10197.1.501"
            + "</SignatureAlgorithm><SignatureValue>%s</SignatureValue></VoucherSignature></EVoucher>";
    /**
     * The PDF that voucher() attaches each voucher XML to; set once in signedVoucher.
     */
    static byte[] base;
    static String hash;
    static String signatureValue;
    static X509Certificate signerCert;

    /**
     * Only the amount varies, and the stored hash and signature were made for "200.00", so any
     * other amount yields a voucher whose signature no longer matches.
     */
    static byte[] voucher(String amount) throws Exception {
        return TestInputs.pdfWithAttachment(base, "voucher.xml", String.format(XML, amount, hash, signatureValue).getBytes(GBK));
    }

    static byte[] sm3(byte[] data) throws Exception {
        return MessageDigest.getInstance("SM3", "BC").digest(data);
    }

    /** SM3 of the PDF without its attachments, then the SM2 voucher signature over the XML that holds it. */
    @BeforeAll
    static void signedVoucher() throws Exception {
        // The same SM2 key pair signs the voucher and its self-signed certificate, so the signer
        // certificate carries the verifying key.
        KeyPair keys = TestInputs.keyPair("sm2p256v1");
        base = TestInputs.pdfWithAttachment(null, "voucher.xml", "<x/>".getBytes(GBK));
        // The hash is taken over the bytes PDFBox saves once the embedded-file tree is cleared, so
        // it does not depend on the voucher attachment that later holds it.
        try (PDDocument stripped = PDDocument.load(voucher("200.00"))) {
            stripped.getDocumentCatalog().getNames().setEmbeddedFiles(null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stripped.save(out);
            // BigInteger(1, …) reads the digest as positive, but toString(16) drops leading zeros,
            // so the result may be shorter than 64 hex digits.
            hash = new java.math.BigInteger(1, sm3(out.toByteArray())).toString(16);
        }
        // Left-pads to the 64 hex digits of a 32-byte SM3 digest; a digest starting with byte 0x0a
        // prints as 63 digits and gets one "0" in front.
        hash = "0".repeat(64 - hash.length()) + hash;
        // The XML is formatted with an empty signature value, and the bytes XmlUtil reports as
        // original are what the signature covers.
        byte[] original = XmlUtil.extractXml(String.format(XML, "200.00", hash, "").getBytes(GBK)).getOriginal();
        // The signing info (a name, the integer 1 and the current UTC time) is hashed into the
        // signature and also placed in the signed structure.
        DERSequence signingInfo = new DERSequence(new ASN1Encodable[] {new DERUTF8String("test"), new ASN1Integer(1), new DERUTCTime(new Date())});
        Signature signer = Signature.getInstance("SM3withSM2", "BC");
        signer.initSign(keys.getPrivate());
        // The signer receives the SM3 of the original XML and then the SM3 of the DER signing
        // info; reversing the two updates gives a different signature.
        signer.update(sm3(original));
        signer.update(sm3(signingInfo.getEncoded()));
        signerCert = TestInputs.cert("CN=Voucher", keys.getPublic(), "CN=Voucher", keys.getPrivate(), "SM3withSM2");
        // Version 1, the certificate under explicit tag [0], the voucher number matching
        // VoucherNo, a NULL, the signing info and the DER signature sequence from the provider.
        DERSequence signed = new DERSequence(new ASN1Encodable[] {new ASN1Integer(1),
                new DERTaggedObject(true, 0, ASN1Sequence.getInstance(signerCert.getEncoded())),
                new DERUTF8String("V001"), DERNull.INSTANCE, signingInfo, ASN1Sequence.getInstance(signer.sign())});
        // The structure is wrapped as an OID followed by explicit [0] content, then Base64-encoded
        // into SignatureValue.
        signatureValue = Base64.getEncoder().encodeToString(new DERSequence(new ASN1Encodable[] {
                new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2"), new DERTaggedObject(true, 0, signed)}).getEncoded());
    }

    /**
     * The untouched voucher gives 0, also after TestInputs.inKid; a changed amount gives -1 and a
     * byte-damaged copy gives -5.
     */
    @Test
    void pdfVerifyChecksPdfHashAndSignature() throws Exception {
        Base64.Encoder base64 = Base64.getEncoder();
        assertEquals(0, PDFVerify.pdfVerify(base64.encodeToString(voucher("200.00"))));
        assertEquals(0, PDFVerify.pdfVerify(base64.encodeToString(TestInputs.inKid(voucher("200.00")))));
        assertEquals(-1, PDFVerify.pdfVerify(base64.encodeToString(voucher("999.00"))));
        assertEquals(-5, PDFVerify.pdfVerify(base64.encodeToString(TestInputs.tamper(voucher("200.00")))));
    }

    /**
     * With only an unrelated self-signed CA certificate in the directory, pdfVerify throws instead
     * of returning a code. Adding the signer certificate and reloading the cache makes the same
     * PDF return 0.
     */
    @Test
    void pdfVerifyTrustsOnlyTheLoadedCertChain(@TempDir Path dir) throws Exception {
        String pdf = Base64.getEncoder().encodeToString(voucher("200.00"));
        KeyPair ca = TestInputs.keyPair("sm2p256v1");
        Files.write(dir.resolve("ca.cer"), TestInputs.cert("CN=Voucher CA", ca.getPublic(), "CN=Voucher CA", ca.getPrivate(), "SM3withSM2").getEncoded());
        try {
            EVoucherFileUtil.initCertChainCache(dir.toString());
            assertThrows(RuntimeException.class, () -> PDFVerify.pdfVerify(pdf));
            Files.write(dir.resolve("voucher.cer"), signerCert.getEncoded());
            EVoucherFileUtil.initCertChainCache(dir.toString());
            assertEquals(0, PDFVerify.pdfVerify(pdf));
        } finally {
            // Resets the shared cache with null so the loaded chain does not carry over into other
            // tests.
            EVoucherFileUtil.initCertChainCache(null);
        }
    }

    /**
     * The JSON holds only the voucher's three leaf fields in document order; the nested Signature
     * element is not included.
     */
    @Test
    void getJsonForPdfGivesTheVoucher() throws Exception {
        assertEquals("{\"VoucherNo\":\"V001\",\"Payer\":\"张三\",\"Amount\":\"200.00\"}",
                PDFVerify.getJsonForPDF(Base64.getEncoder().encodeToString(voucher("200.00"))));
    }
}
