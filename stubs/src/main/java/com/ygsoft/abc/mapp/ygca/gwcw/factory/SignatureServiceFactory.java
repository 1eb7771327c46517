package com.ygsoft.abc.mapp.ygca.gwcw.factory;

import com.ygsoft.abc.mapp.ygca.gwcw.service.ISignatureService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Stand-in for the ygsoft VAT e-invoice signature service (not served by any registry): a BouncyCastle CMS
 * check of the PKCS#7 signedData over Signature.xml, each signer against its own certificate in the message.
 */
public class SignatureServiceFactory {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    public static ISignatureService getInstance() {
        return new ISignatureService() {
            @Override
            public boolean verify(byte[] signatureXml, String signedValueBase64) {
                try {
                    CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(signatureXml),
                            Base64.getMimeDecoder().decode(signedValueBase64.trim()));
                    if (signedData.getSignerInfos().size() == 0) {
                        return false;
                    }
                    for (SignerInformation signer : signedData.getSignerInfos()) {
                        X509CertificateHolder holder = (X509CertificateHolder) signedData.getCertificates()
                                .getMatches(signer.getSID()).iterator().next();
                        X509Certificate cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(holder);
                        if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) {
                            return false;
                        }
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public boolean verifyZip(byte[] zip) {
                Map<String, byte[]> files = new HashMap<>();
                try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        String name = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                        if (name.equals("Signature.xml") || name.equals("SignedValue.dat")) {
                            files.put(name, in.readAllBytes());
                        }
                    }
                } catch (IOException e) {
                    return false;
                }
                return files.size() == 2 && verify(files.get("Signature.xml"), new String(files.get("SignedValue.dat")));
            }
        };
    }
}
