/*
 * Tests XMLSignUtil signing a small XML bill with RSA and SM2 keys and verifying it, including the
 * failure after one element or the algorithm name is changed. Parts of the signature are read back
 * by index through BJX_getXMLSignatureInfo: 1 is the signed content, 2 is the Base64 SHA-1 digest
 * of the wrapping Object element, 3 is a 344-character value, 4 is the Base64 certificate, 5 is
 * the digest URI and 6 is the signature-method URI.
 */
package xjyb.cn.org.bjca.java.utils;

import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.util.BigIntegers;
import org.junit.jupiter.api.Test;
import standin.tsa.TimeStampServer;
import xjyb.cn.org.bjca.java.security.SecurityEngine;

import java.security.KeyPair;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class XMLSignUtilTest {

    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<bill><payer>张三</payer><amount>100</amount><note/></bill>";
    /**
     * The content read back loses the XML declaration and expands the empty note element, so
     * comparing it with XML would fail.
     */
    private static final String SIGNED_CONTENT = "<bill><payer>张三</payer><amount>100</amount><note></note></bill>";

    private final XMLSignUtil xsu = new XMLSignUtil("test");

    @Test
    void rsaSignatureVerifiesUntilAnElementChangesAndReadsBack() throws Exception {
        KeyPair keys = RsaUtilTest.rsaKeys();
        byte[] cert = TimeStampServer.certificate(keys, "SHA256withRSA");
        // The RSA signer is given both the KeyUtil-converted key and the JCA private key, and a
        // SecurityEngine built from the certificate bytes.
        String signed = xsu.BJX_SignedDataXML_Sign(new SecurityEngine(cert), XML, 0, 4, null, null, null,
                new KeyUtil("test").getPrivateKey(keys.getPrivate()), keys.getPrivate(), null, null, null);
        String changed = signed.replace("<amount>100</amount>", "<amount>900</amount>");
        assertTrue(xsu.BJX_SignedDataXML_Verify(signed, 0));
        assertFalse(xsu.BJX_SignedDataXML_Verify(changed, 0));
        // The older verify method must agree with the current one on both documents.
        assertTrue(xsu.signedDataXML_Verify_old(signed));
        assertFalse(xsu.signedDataXML_Verify_old(changed));

        assertEquals(SIGNED_CONTENT, xsu.BJX_getXMLSignatureInfo(signed, 1));
        // The digest covers the content wrapped in an Object element in the xmldsig namespace with
        // id TheFirstObjcet, spelled exactly so; it does not cover the bare content.
        assertEquals(Base64.getEncoder().encodeToString(RsaUtilTest.hash("SHA-1", ("<Object xmlns=\"http://www."
                + "w3.org/2000/09/xmldsig#\" id=\"TheFirstObjcet\">" + SIGNED_CONTENT + "</Object>").getBytes())),
                xsu.BJX_getXMLSignatureInfo(signed, 2));
        // A 2048-bit RSA signature is 256 bytes, and Base64 turns that into ceil(256/3) = 86
        // groups of 4 characters, which is 344 characters.
        assertEquals(344, xsu.BJX_getXMLSignatureInfo(signed, 3).length());
        assertEquals(Base64.getEncoder().encodeToString(cert), xsu.BJX_getXMLSignatureInfo(signed, 4));
        assertEquals("http://www.w3.org/2000/09/xmldsig#sha1", xsu.BJX_getXMLSignatureInfo(signed, 5));
        assertEquals("http://www.w3.org/2000/09/xmldsig#rsa-sha1", xsu.BJX_getXMLSignatureInfo(signed, 6));
    }

    @Test
    void anApplicationWithSha256DeclaresSha256() throws Exception {
        KeyPair keys = RsaUtilTest.rsaKeys();
        // Built with "sha256" instead of "test", the same signing call declares the SHA-256 digest
        // and signature URIs checked below.
        XMLSignUtil sha256 = new XMLSignUtil("sha256");
        String signed = sha256.BJX_SignedDataXML_Sign(new SecurityEngine(TimeStampServer.certificate(keys,
                "SHA256withRSA")), XML, 0, 4, null, null, null, new KeyUtil("test").getPrivateKey(keys.getPrivate()),
                keys.getPrivate(), null, null, null);
        assertTrue(sha256.BJX_SignedDataXML_Verify(signed, 0));
        assertEquals("http://www.w3.org/2001/04/xmlenc#sha256", sha256.BJX_getXMLSignatureInfo(signed, 5));
        assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", sha256.BJX_getXMLSignatureInfo(signed, 6));
    }

    @Test
    void sm2SignatureVerifiesUntilAnElementChanges() throws Exception {
        KeyPair keys = TimeStampUtilTest.sm2Keys();
        SecurityEngine engine = new SecurityEngine(TimeStampServer.certificate(keys, "SM3withSM2"));
        byte[] key = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) keys.getPrivate()).getD());
        // The SM2 signer takes only the raw 32-byte private value; every JCA and parameter key
        // argument is null.
        String signed = xsu.BJX_SignedDataXML_Sign0020(engine, XML, 0, 7, null, null, null, null, null, null, key, null);
        assertTrue(xsu.BJX_SignedDataXML_Verify0020(engine, signed, 0));
        assertFalse(xsu.BJX_SignedDataXML_Verify0020(engine, signed.replace(">100<", ">900<"), 0));
        // Renaming the algorithm in the signed text also fails, so the declared signature method
        // is checked, not only the signature value.
        assertFalse(xsu.BJX_SignedDataXML_Verify0020(engine, signed.replace("SM2-SM3", "SM2-SM4"), 0));
        assertEquals(SIGNED_CONTENT, xsu.BJX_getXMLSignatureInfo(signed, 1));
        assertEquals("http://www.w3.org/2000/09/xmldsig#SM3", xsu.BJX_getXMLSignatureInfo(signed, 5));
        assertEquals("http://www.w3.org/2000/09/xmldsig#SM2-SM3", xsu.BJX_getXMLSignatureInfo(signed, 6));
    }
}
