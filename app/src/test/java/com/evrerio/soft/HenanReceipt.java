/*
 * Produces a Henan financial receipt PDF for the voucher tests and for manual runs through main.
 * build writes the invoice XML and signs it twice through p7 with one generated SM2 key and a
 * self-signed certificate. It then draws the printed face with mixed CJK and Latin fonts and
 * embeds the signed XML as EInvoice.xml in the document's embedded-files name tree. Its arguments
 * vary the receipt code, the number printed on the face, the XML date and whether the unit
 * signature is spoiled; HNVoucherFileUtilTest checks each of these.
 */
package com.evrerio.soft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Builds a Henan receipt PDF: printed face on page 1, the XML embedded, two SM2 PKCS#7 signatures in it: the issuing
 * unit's (second) over the GBK invoice data, the supervisor's (first) over its hashCode and the unit's signature element.
 */
public class HenanReceipt {

    /**
     * Absolute font paths; build fails with an exception when either file is missing on the
     * machine.
     */
    static final String CJK_FONT = "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf";
    static final String LATIN_FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    /**
     * The GM/T 0010 arc: branch 1 marks data content and branch 2 marks signedData in p7.
     */
    static final ASN1ObjectIdentifier GM_PKCS7 = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2");

    /** Receipt with code {@code code}; the XML says number 0000000215 and {@code issueDate}, the face {@code printedNo}. */
    public static byte[] build(String code, String printedNo, String issueDate, boolean tamperSignature) throws Exception {
        // Number, amount, random number, payer and item are fixed; only the code and the issue
        // date vary.
        String data = "<EInvoiceData><Main><EInvoiceCode>" + code + "</EInvoiceCode><EInvoiceNumber>0000000215</EInvoiceNumber>"
                + "<RandomNumber>724976</RandomNumber><TotalAmount>200.00</TotalAmount><IssueDate>" + issueDate + "</IssueDate>"
                + "<PayerParty><PayerPartyName>李四</PayerPartyName></PayerParty></Main>"
                + "<Details><Item><ItemCode>800001</ItemCode></Item></Details></EInvoiceData>";
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        // One key pair and certificate make both the unit and the supervisor signatures.
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=410000");
        // Subject and issuer are both CN=410000, with serial 1, valid for one day from now.
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86400000L), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(keys.getPrivate()));
        // The unit signature is over the GBK bytes of data, and only this signature is spoiled
        // when tamperSignature is set.
        String unit = "<Signature><SignatureValue>" + p7(data.getBytes("GBK"), keys, cert, tamperSignature) + "</SignatureValue></Signature>";
        // The supervisor content is the decimal String.hashCode of data, which may start with a
        // minus sign, followed by URL-safe unpadded Base64 of the UTF-8 EInvoiceSignature wrapper
        // around the unit signature.
        String supervisor = data.hashCode() + Base64.getUrlEncoder().withoutPadding().encodeToString(
                ("<EInvoiceSignature>" + unit + "</EInvoiceSignature>").getBytes(StandardCharsets.UTF_8));
        // Inside EInvoiceSignature the supervisor signature comes first and the unit signature
        // second; the whole XML is embedded as UTF-8.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><EInvoice>" + data + "<EInvoiceSignature>"
                + "<Signature><SignatureValue>" + p7(supervisor.getBytes(StandardCharsets.UTF_8), keys, cert, false)
                + "</SignatureValue></Signature>" + unit + "</EInvoiceSignature></EInvoice>";
        // Only the first line depends on the arguments; the verifier compares the number printed
        // here with the one in the XML.
        String[] face = {"票据代码：" + code + " 票据号码：" + printedNo, "收款单位：许昌市公安局 校验码：724976",
                "交款人：李四 开票日期：2023-11-08", "项目编码 项目名称 金额（元）", "800001 公安罚没收入 200.00",
                "金额合计（大写）贰佰元整 （小写）￥200.00"};
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDFont cjk = PDType0Font.load(doc, new File(CJK_FONT));
            PDFont latin = PDType0Font.load(doc, new File(LATIN_FONT));
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                for (int i = 0; i < face.length; i++) {
                    content.beginText();
                    content.newLineAtOffset(40, page.getMediaBox().getHeight() - 100 - 30 * i);
                    // Splits at each boundary between a character in U+2E80–U+FFFF and one outside
                    // that range, so each run lies in one range; e.g. the first face line yields
                    // 票据代码： (the full-width colon is in range), then the code with its trailing
                    // space, then 票据号码：, then the number.
                    for (String run : face[i].split("(?<=[\\u2e80-\\uffff])(?=[^\\u2e80-\\uffff])|(?<=[^\\u2e80-\\uffff])(?=[\\u2e80-\\uffff])")) {
                        // A run never mixes ranges, so its first character picks the font: DejaVu
                        // below U+2E80, the CJK fallback otherwise, both at 10 points.
                        content.setFont(run.charAt(0) < 0x2e80 ? latin : cjk, 10);
                        content.showText(run);
                    }
                    content.endText();
                }
            }
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile("EInvoice.xml");
            // The XML is embedded unfiltered, which lets xmlDataEditedAfterSigningFails edit the
            // amount directly in the saved bytes.
            spec.setEmbeddedFile(new PDEmbeddedFile(doc, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
            // The name tree's root holds one kid, and that kid maps the single name EInvoice.xml
            // to the file specification.
            PDEmbeddedFilesNameTreeNode kid = new PDEmbeddedFilesNameTreeNode();
            kid.setNames(Collections.singletonMap("EInvoice.xml", spec));
            PDEmbeddedFilesNameTreeNode files = new PDEmbeddedFilesNameTreeNode();
            files.setKids(Collections.singletonList(kid));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
            names.setEmbeddedFiles(files);
            doc.getDocumentCatalog().setNames(names);
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** GM/T 0010 signedData holding the content, signed with SM3withSM2 (over other bytes when tampered). */
    static String p7(byte[] content, KeyPair keys, X509CertificateHolder cert, boolean tamper) throws Exception {
        // The signature covers content alone, or content followed by one space byte when tamper is
        // set; the encapsulated content stays the untouched bytes, so a tampered signature fails
        // while the content still looks right.
        Signature signature = Signature.getInstance("SM3withSM2", BC);
        signature.initSign(keys.getPrivate());
        signature.update(content);
        if (tamper) {
            signature.update((byte) ' ');
        }
        AlgorithmIdentifier sm3 = new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
        // The signer is named by the issuer and serial of cert and carries no signed or unsigned
        // attributes, so the SM2 signature is over the content itself, with digest SM3 and
        // signature algorithm sm2sign.
        SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert.toASN1Structure())), sm3,
                (ASN1Set) null, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign), new DEROctetString(signature.sign()), null);
        // SignedData holds SM3 as its only digest algorithm, the content wrapped as GM data, the
        // certificate, no CRLs and the one signer; the outer ContentInfo is typed as GM signedData
        // and returned as standard Base64.
        SignedData signed = new SignedData(new DERSet(sm3),
                new ContentInfo(GM_PKCS7.branch("1"), new DEROctetString(content)),
                new DERSet(cert.toASN1Structure()), null, new DERSet(signer));
        return Base64.getEncoder().encodeToString(new ContentInfo(GM_PKCS7.branch("2"), signed).getEncoded());
    }

    /** Writes a valid receipt to the path given, e.g. the demo mains' sample path; then optionally its code and XML date. */
    public static void main(String[] args) throws Exception {
        // args[0] is required; a relative path is resolved against the working directory, and
        // missing parent directories are created.
        Path path = Path.of(args[0]).toAbsolutePath();
        Files.createDirectories(path.getParent());
        // The printed number matches the XML's and no signature is spoiled, so the receipt
        // verifies; args[1] and args[2] override the code and the XML date.
        Files.write(path, build(args.length > 1 ? args[1] : "41010124", "0000000215", args.length > 2 ? args[2] : "20231108", false));
        System.out.println("written: " + path);
    }
}
