/*
 * Pulls invoice data out of electronic bill files and checks PDF signatures. For PDFs, pdfToXml
 * walks the embedded-files name tree through the two extractFiles overloads and getEmbeddedFile,
 * and returns the bytes of the first attachment with a recognized name. ofdToXbrl instead treats
 * an OFD file as a zip and joins the text of the matching entries. verify takes the last signature
 * dictionary, checks that its byte range reaches the end of the file, and hands the signature and
 * signed bytes to verifyWithMyCrypto, which reports a certificate result and a signature result.
 * Every method is static and no state is shared.
 */
package com.evrofen;

import com.evrofen.util.CertExtendedKeyUsageEnum;
import com.evrofen.util.CertInfo;
import com.evrofen.util.CertKeyUsageEnum;
import com.evrofen.util.DateUtil;
import com.evrofen.util.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.CollectionStore;

public class BillExtractor {
    /**
     * The extracted bytes are printed with the platform default charset; a PDF with no recognized
     * attachment yields null, and then the print throws.
     */
    public static void main(String[] args) throws Exception {
        File file1 = new File("d:/11/22.pdf");
        byte[] xmlBytes = BillExtractor.pdfToXml(Files.readAllBytes(file1.toPath()));
        System.out.println(new String(xmlBytes));
    }

    /**
     * Returns two flags: index 0 tells whether the signer certificate passed the subject and CA
     * checks, and index 1 whether the CMS signature matched the signed bytes. A rejected byte
     * range gives both false. The PDF must carry at least one signature, since with none the index
     * below is -1.
     */
    public static boolean[] verify(byte[] pdfByte) throws Exception {
        try (PDDocument doc = PDDocument.load(pdfByte)) {
            List<PDSignature> signatureDictionaries = doc.getSignatureDictionaries();
            int signatureIndex = signatureDictionaries.size() - 1;
            PDSignature signature = signatureDictionaries.get(signatureIndex);
            int[] byteRange = signature.getByteRange();
            // The range must be [0, a, b, c], with the gap starting at or after a and the second
            // part ending exactly at the file end. For a 5200-byte file, [0, 1000, 5000, 200]
            // passes and [0, 1000, 5000, 100] fails. The long cast keeps b + c from overflowing
            // int.
            if (byteRange == null || byteRange.length != 4 || byteRange[0] != 0 || byteRange[1] < 0
                    || byteRange[2] < byteRange[1] || byteRange[3] < 0
                    || (long) byteRange[2] + byteRange[3] != pdfByte.length) {
                return new boolean[2];
            }
            signature.getContents(pdfByte);
            // The contents hold the CMS signature blob, and the signed content is the file bytes
            // named by the byte range, which is everything outside the gap.
            byte[] signatureAsBytes = signature.getContents(pdfByte);
            byte[] signedContentAsBytes = signature.getSignedContent(pdfByte);
            signature.getSignDate();
            signature.getReason();
            return BillExtractor.verifyWithMyCrypto(signatureAsBytes, signedContentAsBytes);
        }
    }

    /**
     * Returns the first recognized attachment, or null when none matches or an IOException occurs;
     * other throwables propagate after the document is closed.
     */
    public static byte[] pdfToXml(byte[] pdfFile) {
        try {
            PDDocument document = PDDocument.load(pdfFile);
            Throwable primaryError = null;

            try {
                PDDocumentNameDictionary namesDictionary = new PDDocumentNameDictionary(document.getDocumentCatalog());
                PDEmbeddedFilesNameTreeNode efTree = namesDictionary.getEmbeddedFiles();
                return BillExtractor.extractFiles(efTree);
            } catch (Throwable error) {
                primaryError = error;
                throw error;
            } finally {
                if (document != null) {
                    if (primaryError != null) {
                        try {
                            document.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        document.close();
                    }
                }

            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The OFD bytes are written to a uniquely named .zip in the working directory, which the
     * finally block deletes. Each non-directory entry whose path contains Doc_0/Res/zj is read and
     * appended in archive order. readLine drops line breaks, so the lines are joined with nothing
     * between them. Any exception yields null.
     */
    public static byte[] ofdToXbrl(byte[] ofdFile) {
        File file = null;

        try {
            file = new File(UUID.randomUUID().toString() + ".zip");
            FileOutputStream fout = new FileOutputStream(file);
            BufferedOutputStream bout = new BufferedOutputStream(fout);
            bout.write(ofdFile);
            bout.close();
            fout.close();
            StringBuffer b = new StringBuffer();
            ZipFile zf = new ZipFile(file);
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            // The ZipInputStream only enumerates the entries; each entry's data is read through
            // the ZipFile opened on the same file.
            ZipInputStream zin = new ZipInputStream(in);

            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                if (!ze.isDirectory() && ze.getName().indexOf("Doc_0/Res/zj") != -1) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(zf.getInputStream(ze), StandardCharsets.UTF_8));

                    String line;
                    while ((line = br.readLine()) != null) {
                        b.append(line);
                    }

                    br.close();
                }
            }

            zf.close();
            in.close();
            zin.closeEntry();
            // The entries are read and the text encoded as UTF-8, the charset of OFD's XML files.
            return b.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }

        }
    }

    /**
     * Index 0 becomes true only after the signer certificate's subject matches fixed O and CN
     * values and its signature checks against the classpath resource ca.cer. Index 1 then records
     * the CMS signature check. Any failure before index 0 is set leaves both flags false.
     */
    private static boolean[] verifyWithMyCrypto(byte[] signedData, byte[] plainData) {
        boolean[] signCertVerify = new boolean[2];
        X509Certificate caCert = null;

        try {
            InputStream inputStream = BillExtractor.class.getClassLoader().getResourceAsStream("ca.cer");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            caCert = (X509Certificate) cf.generateCertificate(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("=========fail to get ca cert=========");
            System.err.println(e.getMessage());
            return signCertVerify;
        }

        JcaX509CertificateConverter converter = (new JcaX509CertificateConverter()).setProvider(new BouncyCastleProvider());

        try {
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(plainData), signedData);
            CollectionStore<X509CertificateHolder> store = (CollectionStore<X509CertificateHolder>) cms.getCertificates();
            Iterator<X509CertificateHolder> certIt = store.iterator();
            List<X509Certificate> certList = new ArrayList<>();

            while (certIt.hasNext()) {
                X509CertificateHolder certificateHolder = certIt.next();
                X509Certificate certificate = converter.getCertificate(certificateHolder);
                certList.add(certificate);
            }

            SignerInformationStore signers = cms.getSignerInfos();
            Iterator<SignerInformation> signInfoIt = signers.getSigners().iterator();
            if (!signInfoIt.hasNext()) {
                throw new Exception("no signatureInfo");
            }

            // Only the first signer is examined, and its certificate is looked up among the
            // embedded certificates by signer identifier.
            SignerInformation signerInformation = signInfoIt.next();
            Collection<X509CertificateHolder> certCollection = store.getMatches(signerInformation.getSID());
            if (certCollection.isEmpty()) {
                throw new Exception("no matching certificate");
            }

            X509CertificateHolder certHolder = certCollection.iterator().next();
            X509Certificate cert = converter.getCertificate(certHolder);
            // Each comma-separated part is split on '=' and the text after the first '=' becomes
            // the value, so "CN=a,O=b" gives CN→a and O→b. For a repeated name the later value
            // wins. A part with no '=' throws, and the outer catch returns both false.
            String[] keys = cert.getSubjectDN().getName().split(",");
            Map map = new HashMap();

            for (String v : keys) {
                String[] values = v.split("=");
                map.put(values[0], values[1]);
            }

            if (!"12330000470034352M".equals(map.get("O")) || !"浙江省财政票据管理中心".equals(map.get("CN"))) {
                return signCertVerify;
            }

            // verify throws when the CA key did not sign the certificate, so index 0 is never set.
            cert.verify(caCert.getPublicKey());
            signCertVerify[0] = true;

            // A failure here leaves index 1 false while index 0 stays true.
            try {
                signCertVerify[1] = signerInformation.verify((new JcaSimpleSignerInfoVerifierBuilder()).build(cert));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return signCertVerify;
        } catch (Exception e) {
            e.printStackTrace();
            return signCertVerify;
        }
    }

    /**
     * Entries are visited in map iteration order, and the first known name wins. For hidexml.zip
     * the result is its hidexml.xml entry, taken out by ZipUtil. For xbrl or voucher_issuer.xbrl
     * it is the raw attachment bytes. When no name matches the result is null.
     */
    private static byte[] extractFiles(Map<String, PDComplexFileSpecification> names) throws IOException {
        for (Map.Entry<String, PDComplexFileSpecification> entry : names.entrySet()) {
            PDComplexFileSpecification fileSpec = entry.getValue();
            PDEmbeddedFile embeddedFile = getEmbeddedFile(fileSpec);
            if ("hidexml.zip".equals(entry.getKey())) {
                return ZipUtil.getFileByPath(embeddedFile.toByteArray(), "hidexml.xml");
            }

            if ("xbrl".equals(entry.getKey())) {
                return embeddedFile.toByteArray();
            }

            if ("voucher_issuer.xbrl".equals(entry.getKey())) {
                return embeddedFile.toByteArray();
            }
        }

        return null;
    }

    /**
     * The node's own entries first, then its child nodes in order.
     */
    private static byte[] extractFiles(PDNameTreeNode<PDComplexFileSpecification> node) throws IOException {
        // The search is depth-first. A node's kids are searched only when its own names yield
        // nothing, and the search stops at the first kid subtree that returns bytes.
        byte[] returnbyte = node.getNames() == null ? null : BillExtractor.extractFiles(node.getNames());
        if (returnbyte == null && node.getKids() != null) {
            for (PDNameTreeNode<PDComplexFileSpecification> kid : node.getKids()) {
                returnbyte = BillExtractor.extractFiles(kid);
                if (returnbyte != null) {
                    break;
                }
            }
        }

        return returnbyte;
    }

    /**
     * Takes the first stream present in this order: Unicode, DOS, Mac, Unix, then generic. A null
     * spec, or a spec with none of these, gives null.
     */
    private static PDEmbeddedFile getEmbeddedFile(PDComplexFileSpecification fileSpec) {
        PDEmbeddedFile embeddedFile = null;
        if (fileSpec != null) {
            embeddedFile = fileSpec.getEmbeddedFileUnicode();
            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFileDos();
            }

            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFileMac();
            }

            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFileUnix();
            }

            if (embeddedFile == null) {
                embeddedFile = fileSpec.getEmbeddedFile();
            }
        }

        return embeddedFile;
    }

    /**
     * The first CN and the first O of the subject and the issuer are used, so a name lacking
     * either makes the [0] index throw. Usage flags and extended OIDs are mapped into one list of
     * descriptions, and any the enums don't know are skipped.
     */
    private static CertInfo getCertInfo(X509Certificate certificate) throws CertificateParsingException, IOException, CertificateEncodingException {
        X500Name subjectDN = (new JcaX509CertificateHolder(certificate)).getSubject();
        RDN cn = subjectDN.getRDNs(BCStyle.CN)[0];
        String subjectName = IETFUtils.valueToString(cn.getFirst().getValue());
        RDN o = subjectDN.getRDNs(BCStyle.O)[0];
        String subjectCode = IETFUtils.valueToString(o.getFirst().getValue());
        X500Name issuerDN = (new JcaX509CertificateHolder(certificate)).getIssuer();
        RDN icn = issuerDN.getRDNs(BCStyle.CN)[0];
        String issuerName = IETFUtils.valueToString(icn.getFirst().getValue());
        RDN io = issuerDN.getRDNs(BCStyle.O)[0];
        String issuerCode = IETFUtils.valueToString(io.getFirst().getValue());
        String notBefore = DateUtil.ZoneSimpleFormat(certificate.getNotBefore());
        String notAfter = DateUtil.ZoneSimpleFormat(certificate.getNotAfter());
        boolean[] keyUsage = certificate.getKeyUsage();
        List<String> keyUsageList = new ArrayList<>();
        if (keyUsage != null) {
            // The array index is the usage bit number, so a true at index 0 is looked up with
            // getByNumber(0).
            for (int i = 0; i < keyUsage.length; ++i) {
                if (keyUsage[i]) {
                    CertKeyUsageEnum keyUsg = CertKeyUsageEnum.getByNumber(i);
                    if (keyUsg != null) {
                        keyUsageList.add(keyUsg.getDescription());
                    }
                }
            }
        }

        List<String> extendedKeyUsages = certificate.getExtendedKeyUsage();
        if (extendedKeyUsages != null) {
            for (String oid : extendedKeyUsages) {
                CertExtendedKeyUsageEnum extKeyUsg = CertExtendedKeyUsageEnum.getByOid(oid);
                if (extKeyUsg != null) {
                    keyUsageList.add(extKeyUsg.getDescription());
                }
            }
        }

        return new CertInfo(subjectName, subjectCode, issuerName, issuerCode, notBefore, notAfter, keyUsageList);
    }
}
