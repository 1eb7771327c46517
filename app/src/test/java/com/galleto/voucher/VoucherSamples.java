/*
 * Writes voucher files for the service tests into one directory and returns their paths. The
 * constructor makes three SM2 key pairs and their certificates: a self-signed root, stored as
 * certs/root.cer, and a signer and a seal maker issued by that root. PDF samples start from a
 * one-page document titled ORIGINAL and get detached signatures through signedPdf, where a Content
 * callback turns the signed byte range into signature bytes. OFD samples are zips assembled by
 * ofd, whose Signature.xml lists SM3 check values of the other entries and whose SignedValue.dat
 * is the Content callback applied to Signature.xml. tampered alters a signed part of either kind.
 */
package com.galleto.voucher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Voucher files for the tests, made with BouncyCastle and PDFBox in target/vouchers: an SM2 root (certs/root.cer) and
 * the certificates it issues, signed PDF and OFD vouchers, all-electronic invoices.
 */
final class VoucherSamples {
    /**
     * Every JCA call receives this instance directly, so the samples work whether or not a "BC"
     * provider is registered.
     */
    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final String OFD_NS = "xmlns:ofd=\"http://www.ofdspec.org/2016\"";
    /**
     * Used as the algorithm identifier in the non-tax PDF signature structure and in both layers
     * of the OFD seal signature.
     */
    static final ASN1ObjectIdentifier SM3_WITH_SM2 = new ASN1ObjectIdentifier("1.2.156.10197.1.501");
    /**
     * The N001 voucher number is the text the extraction test looks for in every sample that
     * carries this XBRL.
     */
    static final String XBRL = "<xbrli:xbrl xmlns:xbrli=\"http://www.xbrl.org/2003/instance\" xmlns:ntrev=\"urn:ntrev\">"
            + "<ntrev:VoucherNo contextRef=\"c\">N001</ntrev:VoucherNo></xbrli:xbrl>";
    /**
     * These invoice number, seller and amount values are the ones the generateXBRL test expects
     * back as facts.
     */
    static final String AEI_XML = "<EInvoice><Header><EIid>24332000000087654321</EIid></Header><EInvoiceData>"
            + "<SellerInformation><SellerName>销方公司</SellerName><SellerIdNum>91330000MA0000000X</SellerIdNum></SellerInformation>"
            + "<BasicInformation><RequestTime>2024-01-05</RequestTime><TotalTaxAm>13.00</TotalTaxAm>"
            + "<TotalTax-includedAmount>113.00</TotalTax-includedAmount><TotalAmWithoutTax>100.00</TotalAmWithoutTax>"
            + "</BasicInformation></EInvoiceData></EInvoice>";

    final Path dir;
    /**
     * The key pairs are created in field initializers, before the constructor body runs, so
     * certificate can sign with rootKey.
     */
    final KeyPair rootKey = sm2KeyPair(), signerKey = sm2KeyPair(), makerKey = sm2KeyPair();
    final X509Certificate root, signer, maker;

    /**
     * root must be built first: for a non-CA subject, certificate reads root's subject and signs
     * with rootKey.
     */
    VoucherSamples(Path dir) throws Exception {
        this.dir = dir;
        Files.createDirectories(dir.resolve("certs"));
        root = certificate("CN=Voucher Test Root,O=Test,C=CN", rootKey, true);
        signer = certificate("CN=Voucher Signer,O=Test,C=CN", signerKey, false);
        maker = certificate("CN=Seal Maker,O=Test,C=CN", makerKey, false);
        // ElectronicVoucherServiceTest passes this certs directory to initCertChain.
        Files.write(dir.resolve("certs/root.cer"), root.getEncoded());
    }

    /** Non-tax PDF, signed twice: voucher_issuer.xbrl attached, /Contents the Base64 of the SM2 signature structure. */
    Path ntrevPdf() throws Exception {
        PDDocument doc = document("voucher_issuer.xbrl", XBRL.getBytes("UTF-8"), false);
        // The signed input is 64 bytes: bytes 0 to 31 are the SM3 digest of the byte range, and
        // bytes 32 to 63 are the SM3 digest of serverInfo. One SM2 signature therefore covers
        // both.
        Content signature = content -> {
            // serverInfo carries the current time, so each signing, including the second one
            // below, produces different bytes.
            DERSequence serverInfo = seq(new DERUTF8String("server"), new DERUTF8String("1.0"), new DERUTCTime(new Date()));
            byte[] signed = new byte[64];
            System.arraycopy(sm3(content), 0, signed, 0, 32);
            System.arraycopy(sm3(serverInfo.getEncoded()), 0, signed, 32, 32);
            // sign returns an ASN.1-encoded signature, which is parsed back into an object so it
            // nests in the sequence rather than as an opaque octet string.
            DERSequence signedData = seq(new ASN1Integer(1), new DERTaggedObject(true, 0, ASN1Primitive.fromByteArray(signer.getEncoded())),
                    new ASN1ObjectIdentifier("1.2.156.10197.1.401"), SM3_WITH_SM2, serverInfo,
                    ASN1Primitive.fromByteArray(sign(signerKey.getPrivate(), signed)));
            // The outer sequence is Base64-encoded, so the PDF signature contents hold Base64 text
            // instead of raw DER.
            return Base64.getEncoder().encode(seq(new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2"),
                    new DERTaggedObject(true, 0, signedData)).getEncoded());
        };
        // Files.readAllBytes finishes reading the first signed file before the outer signedPdf
        // reopens ntrev.pdf for writing. The second incremental save appends a second signature
        // over the once-signed bytes.
        return signedPdf(Files.readAllBytes(signedPdf(bytes(doc), "ntrev.pdf", signature)), "ntrev.pdf", signature);
    }

    /** Treasury (CTP) PDF: catalog /Attachment with the GBK EVoucher, signed with an SM2 CMS. */
    Path ctpPdf() throws Exception {
        Charset gbk = Charset.forName("GBK");
        // The voucher is GBK-encoded and Base64-wrapped inside EVoucher, and the whole EVoucher is
        // again GBK-encoded and Base64-wrapped into AttachmentData, so a reader must undo two
        // layers.
        String voucher = "<?xml version=\"1.0\" encoding=\"GBK\"?><Voucher><AdmDivCode>330000</AdmDivCode><StYear>2024</StYear>"
                + "<VtCode>5201</VtCode><VouDate>20240105</VouDate><VoucherNo>V001</VoucherNo><XPayAmt>200.00</XPayAmt>"
                + "<PayeeAcctName>收款单位</PayeeAcctName></Voucher>";
        String eVoucher = "<?xml version=\"1.0\" encoding=\"GBK\"?><EVoucher><Voucher>"
                + Base64.getEncoder().encodeToString(voucher.getBytes(gbk)) + "</Voucher></EVoucher>";
        PDDocument doc = document();
        COSDictionary attachment = new COSDictionary();
        attachment.setString("AttachmentData", Base64.getEncoder().encodeToString(eVoucher.getBytes(gbk)));
        // The data sits under a catalog key named Attachment, not in the embedded-files name tree
        // that the other PDF samples use.
        doc.getDocumentCatalog().getCOSObject().setItem(COSName.getPDFName("Attachment"), attachment);
        return signedPdf(bytes(doc), "ctp.pdf", content -> cms(content, null));
    }

    /** Detached SM2 CMS signature of the signer, with the default signed attributes or the given ones. */
    private byte[] cms(byte[] content, AttributeTable signedAttributes) throws Exception {
        JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build());
        // A supplied table replaces the generated attributes exactly and ignores the digest
        // parameters, so a table without a message digest yields a signature not bound to the
        // content.
        if (signedAttributes != null) {
            builder.setSignedAttributeGenerator(parameters -> signedAttributes);
        }
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(signerKey.getPrivate()), signer));
        // The signer certificate travels inside the CMS, so a verifier can chain it to root.cer
        // without any other file.
        generator.addCertificates(new JcaCertStore(List.of(signer)));
        // false leaves the content out, making the signature detached, and the structure is
        // written as DER.
        return generator.generate(new CMSProcessableByteArray(content), false).toASN1Structure().getEncoded(ASN1Encoding.DER);
    }

    /** PDF whose embedded-files name tree keeps its one file, attachment.xml, in a kid node. */
    Path attachmentInKidPdf(byte[] file) throws IOException {
        try (PDDocument doc = document("attachment.xml", file, true)) {
            // kid.pdf is overwritten on each call, so the path returned always holds the latest
            // bytes.
            doc.save(dir.resolve("kid.pdf").toFile());
        }
        return dir.resolve("kid.pdf");
    }

    /** PDF with neither attachment nor text: no parser and no title recognises it. */
    Path blankPdf() throws IOException {
        try (PDDocument doc = document()) {
            doc.save(dir.resolve("blank.pdf").toFile());
        }
        return dir.resolve("blank.pdf");
    }

    /** OFD with an SES_Signature electronic seal (seal made by another certificate than the signer's) and an XBRL attachment. */
    Path sealedOfd() throws Exception {
        // The seal is made by maker while the document is signed by signer, two different
        // certificates issued by the same root.
        return sealedOfd("sealed.ofd", signer, signerKey.getPrivate(), new Date());
    }

    /** The same, signed by the given certificate at the given time. */
    Path sealedOfd(String name, X509Certificate signer, PrivateKey signerKey, Date signed) throws Exception {
        // Within this method, the signer and signerKey parameters shadow the fields, so the
        // expired and untrusted variants put their own certificate into both the seal and the
        // outer signature.
        return ofd(name, signatureXml -> {
            Date now = new Date();
            // The seal property lists the signer certificate and takes its times from now: created
            // now, valid from one day ago to 3650 days ahead. So the seal is current even when the
            // signing time is far in the past.
            DERSequence property = seq(new ASN1Integer(1), new DERUTF8String("测试专用章"), new ASN1Integer(1), seq(new DEROctetString(signer.getEncoded())),
                    new ASN1GeneralizedTime(now), new ASN1GeneralizedTime(new Date(now.getTime() - 86_400_000L)),
                    new ASN1GeneralizedTime(new Date(now.getTime() + 3_650L * 86_400_000L)));
            // The picture part is one zero byte declared as a 40 by 40 png, enough for the
            // structure to parse.
            DERSequence sealInfo = seq(seq(new DERIA5String("ES"), new ASN1Integer(4), new DERIA5String("test")), new DERIA5String("seal-1"), property,
                    seq(new DERIA5String("png"), new DEROctetString(new byte[1]), new ASN1Integer(40), new ASN1Integer(40)));
            // The seal's own signature is made with makerKey over the DER of sealInfo and carries
            // the maker certificate.
            DERSequence seal = seq(sealInfo, new DEROctetString(maker.getEncoded()), SM3_WITH_SM2, new DERBitString(sign(makerKey.getPrivate(), sealInfo.getEncoded())));
            // toSign binds the seal, the given signing time, the SM3 digest of the exact
            // Signature.xml bytes, and the path of that file inside the zip.
            DERSequence toSign = seq(new ASN1Integer(4), seal, new ASN1GeneralizedTime(signed), new DERBitString(sm3(signatureXml)),
                    new DERIA5String("/Doc_0/Signs/Sign_0/Signature.xml"));
            // The outer signature is made with signerKey over the DER of toSign. This is the
            // encoding the seal round-trip test compares byte for byte.
            return seq(toSign, new DEROctetString(signer.getEncoded()), SM3_WITH_SM2, new DERBitString(sign(signerKey, toSign.getEncoded()))).getEncoded();
        });
    }

    /** OFD signed with a PKCS#7 signature of Signature.xml, its signed attributes with or without the message digest. */
    Path pkcs7Ofd(boolean digest) throws Exception {
        // Without digest, the signed attributes hold only the content type, so the signature
        // covers those attributes but nothing derived from Signature.xml.
        return ofd(digest ? "pkcs7.ofd" : "pkcs7-no-digest.ofd", signatureXml -> cms(signatureXml,
                digest ? null : new AttributeTable(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)))));
    }

    private Path ofd(String ofdName, Content signedValue) throws Exception {
        // LinkedHashMap keeps insertion order, so OFD.xml is the first zip entry and the others
        // follow in the order put.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("OFD.xml", ofdXml("", "<ofd:Signatures>Doc_0/Signs/Signatures.xml</ofd:Signatures>"));
        files.put("Doc_0/Document.xml", ("<ofd:Document " + OFD_NS + "><ofd:Attachments>Attachs/Attachments.xml</ofd:Attachments></ofd:Document>").getBytes("UTF-8"));
        files.put("Doc_0/Attachs/ntrev_gpm_issuer.xbrl", XBRL.getBytes("UTF-8"));
        StringBuilder references = new StringBuilder();
        // Check values are computed from the map, so both referenced files must be put before this
        // loop. Each is the Base64 of an SM3 digest, and FileRef carries a leading slash.
        for (String name : List.of("Doc_0/Document.xml", "Doc_0/Attachs/ntrev_gpm_issuer.xbrl")) {
            references.append("<ofd:Reference FileRef=\"/").append(name).append("\"><ofd:CheckValue>")
                    .append(Base64.getEncoder().encodeToString(sm3(files.get(name)))).append("</ofd:CheckValue></ofd:Reference>");
        }
        files.put("Doc_0/Signs/Signatures.xml", ("<ofd:Signatures " + OFD_NS + "><ofd:Signature ID=\"1\" Type=\"Seal\" BaseLoc=\"Sign_0/Signature.xml\"/></ofd:Signatures>").getBytes("UTF-8"));
        byte[] signatureXml = ("<ofd:Signature " + OFD_NS + "><ofd:SignedInfo><ofd:SignatureMethod>1.2.156.10197.1.501</ofd:SignatureMethod>"
                + "<ofd:References CheckMethod=\"1.2.156.10197.1.401\">" + references + "</ofd:References></ofd:SignedInfo>"
                + "<ofd:SignedValue>/Doc_0/Signs/Sign_0/SignedValue.dat</ofd:SignedValue></ofd:Signature>").getBytes("UTF-8");
        files.put("Doc_0/Signs/Sign_0/Signature.xml", signatureXml);
        // The signature value is computed over the very bytes stored as Signature.xml, so any
        // change to that entry or to a referenced file breaks verification.
        files.put("Doc_0/Signs/Sign_0/SignedValue.dat", signedValue.sign(signatureXml));
        return zip(ofdName, files);
    }

    /** All-electronic (数电) special VAT invoice OFD: the invoice fields as CustomData, the title on the page. */
    Path aeiOfd() throws Exception {
        StringBuilder customData = new StringBuilder("<ofd:CustomDatas>");
        // Map.of gives no fixed iteration order, so the CustomData elements may appear in any
        // order; the names carry the meaning.
        Map.of("发票号码", "24332000000012345678", "开票日期", "2024年01月05日", "合计金额", "113.00", "合计税额", "13.00",
                "购买方纳税人识别号", "91330000MA0000001Y", "销售方纳税人识别号", "91330000MA0000000X")
                .forEach((k, v) -> customData.append("<ofd:CustomData Name=\"").append(k).append("\">").append(v).append("</ofd:CustomData>"));
        Map<String, byte[]> files = new LinkedHashMap<>();
        // Passing "" for signatures leaves this OFD without a signature section, which the verify
        // test expects to be skipped.
        files.put("OFD.xml", ofdXml(customData + "</ofd:CustomDatas>", ""));
        files.put("Doc_0/Pages/Page_0/Content.xml", ("<ofd:Page " + OFD_NS + "><ofd:Content><ofd:Layer><ofd:TextObject>"
                + "<ofd:TextCode>电子发票（增值税专用发票）</ofd:TextCode></ofd:TextObject></ofd:Layer></ofd:Content></ofd:Page>").getBytes("UTF-8"));
        return zip("aei.ofd", files);
    }

    Path xbrlZip() throws IOException {
        return zip("voucher.zip", Map.of("ntrev_gpm_issuer.xbrl", XBRL.getBytes("UTF-8")));
    }

    Path aeiXml() throws IOException {
        // Files.write returns the path it wrote, so the method returns dir/aei.xml.
        return Files.write(dir.resolve("aei.xml"), AEI_XML.getBytes("UTF-8"));
    }

    /** A copy with one signed byte range changed: the PDF title ORIGINAL, or a referenced OFD file. */
    Path tampered(Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        // ISO-8859-1 maps each byte to one char, so the found index is the byte offset of the
        // title.
        String text = new String(bytes, "ISO-8859-1");
        int at = text.indexOf("ORIGINAL");
        if (at >= 0) {
            // TAMPERED has the same 8 bytes as ORIGINAL, so no later byte moves and the PDF
            // cross-reference offsets stay valid. Only the signed range's content changes.
            System.arraycopy("TAMPERED".getBytes("ISO-8859-1"), 0, bytes, at, 8);
        } else {
            // OFD samples contain no ORIGINAL, so the zip is copied entry by entry in its own
            // order, and Document.xml is swapped for other content whose SM3 no longer matches its
            // check value.
            Map<String, byte[]> files = new LinkedHashMap<>();
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file.toFile())) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    files.put(entry.getName(), zip.getInputStream(entry).readAllBytes());
                }
            }
            files.put("Doc_0/Document.xml", ("<ofd:Document " + OFD_NS + "/>").getBytes("UTF-8"));
            return zip("tampered-" + file.getFileName(), files);
        }
        return Files.write(dir.resolve("tampered-" + file.getFileName()), bytes);
    }

    private PDDocument document() {
        PDDocument doc = new PDDocument();
        doc.addPage(new PDPage());
        // tampered looks for this title in the saved bytes of every PDF sample.
        doc.getDocumentInformation().setTitle("ORIGINAL");
        return doc;
    }

    /** A document with one embedded file, in the root of the name tree or in a kid node. */
    private PDDocument document(String name, byte[] file, boolean inKid) throws IOException {
        PDDocument doc = document();
        PDComplexFileSpecification spec = new PDComplexFileSpecification();
        spec.setFile(name);
        spec.setEmbeddedFile(new PDEmbeddedFile(doc, new java.io.ByteArrayInputStream(file)));
        // leaf is the root tree itself unless inKid, in which case a separate node holds the names
        // and becomes the only kid of the root.
        PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode(), leaf = inKid ? new PDEmbeddedFilesNameTreeNode() : tree;
        leaf.setNames(Map.of(name, spec));
        if (inKid) {
            tree.setKids(List.of(leaf));
        }
        PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
        names.setEmbeddedFiles(tree);
        doc.getDocumentCatalog().setNames(names);
        return doc;
    }

    interface Content {
        /**
         * Receives the signed bytes, either the PDF byte range or Signature.xml, and returns the
         * signature value to store.
         */
        byte[] sign(byte[] content) throws Exception;
    }

    private static byte[] bytes(PDDocument doc) throws IOException {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        doc.save(plain);
        // The document is closed after saving, so callers must not use it again.
        doc.close();
        return plain.toByteArray();
    }

    private Path signedPdf(byte[] pdf, String name, Content signature) throws IOException {
        try (PDDocument loaded = PDDocument.load(pdf); OutputStream out = Files.newOutputStream(dir.resolve(name))) {
            PDSignature pdSignature = new PDSignature();
            pdSignature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            pdSignature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            pdSignature.setSignDate(Calendar.getInstance());
            // PDFBox passes the byte range as a stream. SignatureInterface may throw only
            // IOException, so other exceptions are wrapped.
            SignatureInterface signatureInterface = content -> {
                try {
                    return signature.sign(content.readAllBytes());
                } catch (Exception e) {
                    throw new IOException(e);
                }
            };
            loaded.addSignature(pdSignature, signatureInterface);
            // The incremental save appends to the loaded bytes, leaving every earlier revision and
            // signature unchanged.
            loaded.saveIncremental(out);
        }
        return dir.resolve(name);
    }

    private byte[] ofdXml(String customDatas, String signatures) throws IOException {
        // customDatas goes inside DocInfo and signatures goes after DocRoot; either may be "".
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ofd:OFD " + OFD_NS + " Version=\"1.0\" DocType=\"OFD\"><ofd:DocBody><ofd:DocInfo>"
                + "<ofd:DocID>1</ofd:DocID>" + customDatas + "</ofd:DocInfo><ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot>" + signatures
                + "</ofd:DocBody></ofd:OFD>").getBytes("UTF-8");
    }

    private Path zip(String name, Map<String, byte[]> files) throws IOException {
        // Each call overwrites dir/name, and the stream is closed before the path is returned so
        // the archive is complete.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve(name)))) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
            }
        }
        return dir.resolve(name);
    }

    private X509Certificate certificate(String subject, KeyPair key, boolean ca) throws Exception {
        // The defaults give a validity from one day ago to 3650 days ahead.
        return certificate(subject, key, ca, -1, 3_650);
    }

    /** Issued by the root, or by itself when ca; valid from fromDay to toDay, counted in days from today. */
    X509Certificate certificate(String subject, KeyPair key, boolean ca, int fromDay, int toDay) throws Exception {
        // The issuer is rebuilt from root's encoded subject, so it equals that name byte for byte.
        // This means root must already be set for any non-CA call.
        X500Name issuer = ca ? new X500Name(subject) : X500Name.getInstance(root.getSubjectX500Principal().getEncoded());
        long now = System.currentTimeMillis();
        // The serial is the current time plus the subject's hash, so certificates made in the same
        // millisecond with different subjects still differ. The day counts are multiplied as long:
        // for example, fromDay -1000 gives now minus 86,400,000,000 ms.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(now + subject.hashCode()),
                new Date(now + fromDay * 86_400_000L), new Date(now + toDay * 86_400_000L), new X500Name(subject), key.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        // A CA signs with its own key and any other subject with rootKey, which matches the issuer
        // chosen above.
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(builder.build(
                new JcaContentSignerBuilder("SM3withSM2").setProvider(BC).build(ca ? key.getPrivate() : rootKey.getPrivate())));
    }

    /**
     * Checked exceptions are wrapped so that field initializers can call this method.
     */
    static KeyPair sm2KeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sm3(byte[] data) throws Exception {
        // SM3 digests are 32 bytes, the size ntrevPdf copies into each half of its 64-byte input.
        return MessageDigest.getInstance("SM3", BC).digest(data);
    }

    /**
     * The result is the encoded signature that ntrevPdf parses as ASN.1 and that sealedOfd stores
     * as a bit string.
     */
    private static byte[] sign(PrivateKey key, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SM3withSM2", BC);
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    private static DERSequence seq(ASN1Encodable... items) {
        return new DERSequence(items);
    }
}
