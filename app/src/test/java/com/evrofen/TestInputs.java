/*
 * Builds test material with BouncyCastle and PDFBox: EC key pairs on a named curve, X.509 v3
 * certificates signed by a given issuer key, and PDFs that carry one embedded file. Two rewrites
 * of such a PDF are also provided: one moves the attachment into a kid node of the name tree, and
 * one changes a single byte of the title. The static block runs when the class first loads, so any
 * caller that first touches keyPair or cert finds "BC" registered before naming it.
 */
package com.evrofen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** SM2 keys, certificates and PDFs with an attachment, made for the bill and voucher tests. */
public class TestInputs {
    static {
        // the modern provider must be the one found under "BC" (the relocated old copies use the name too)
        Security.removeProvider("BC");
        // addProvider appends at the end of the preference list. Lookups that name "BC" reach this
        // instance, while lookups that name no provider still prefer the providers before it.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static KeyPair keyPair(String curve) throws Exception {
        // Both the algorithm and the provider are looked up by name, so this relies on the static
        // block having registered "BC".
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        generator.initialize(new ECGenParameterSpec(curve));
        return generator.generateKeyPair();
    }

    public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey, String algorithm) throws Exception {
        Date now = new Date();
        // The serial comes from System.nanoTime, so certificates made in one run differ. The
        // validity runs from now to now plus 86400000 ms, which is exactly one day.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(System.nanoTime()),
                now, new Date(now.getTime() + 86400000L), new X500Name(subject), key);
        // The algorithm string must suit the issuer key; for example, the tests pair a secp256r1
        // EC key with SHA256withECDSA.
        return new JcaX509CertificateConverter().setProvider("BC")
                .getCertificate(builder.build(new JcaContentSignerBuilder(algorithm).setProvider("BC").build(issuerKey)));
    }

    /** A one-page PDF (the given one, or a new one when null) with one document-level attachment. */
    public static byte[] pdfWithAttachment(byte[] pdf, String name, byte[] data) throws Exception {
        // With null, a fresh document is made and given one page and the title Bill-A. Otherwise
        // the given bytes are loaded as they are.
        try (PDDocument doc = pdf == null ? new PDDocument() : PDDocument.load(pdf)) {
            if (pdf == null) {
                doc.addPage(new PDPage());
                // TestInputs.tamper later looks for this title in the saved bytes.
                doc.getDocumentInformation().setTitle("Bill-A");
            }
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile(name);
            spec.setEmbeddedFile(new PDEmbeddedFile(doc, new ByteArrayInputStream(data)));
            PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
            // The tree holds only this one name, and setEmbeddedFiles below replaces any
            // embedded-files tree the loaded PDF had.
            tree.setNames(Map.of(name, spec));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
            names.setEmbeddedFiles(tree);
            doc.getDocumentCatalog().setNames(names);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** The same PDF with the entries of its embedded-files name tree moved from the root into one child node. */
    public static byte[] inKid(byte[] pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            // Assumes the PDF already has an embedded-files tree, as pdfWithAttachment makes;
            // getNames would return null otherwise.
            PDEmbeddedFilesNameTreeNode root = doc.getDocumentCatalog().getNames().getEmbeddedFiles();
            PDEmbeddedFilesNameTreeNode kid = new PDEmbeddedFilesNameTreeNode();
            kid.setNames(root.getNames());
            root.setKids(List.of(kid));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // This is a full save that rewrites the whole file, unlike the incremental save used
            // for signing.
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** The same PDF with its title "Bill-A" changed to "Bill-B". */
    public static byte[] tamper(byte[] pdf) {
        // The copy leaves the caller's array unchanged, so the original bill can still be
        // verified.
        byte[] copy = pdf.clone();
        // ISO-8859-1 maps every byte to one char, so the string index equals the byte offset, and
        // +5 points at the A of Bill-A. For example, a title at offset 900 makes byte 905 a B. The
        // title must be present in the bytes.
        copy[new String(pdf, StandardCharsets.ISO_8859_1).indexOf("Bill-A") + 5] = 'B';
        return copy;
    }
}
