/*
 * Tests RsaUtil's encryption, decryption, signing and verification against one RSA key pair and a
 * certificate that Pkcs7UtilTest.cert builds for it. Where it can, each result is also checked
 * against the JDK's own Cipher. The key pair and certificate are static, so they are made once and
 * shared by every test, while rsa and message are made fresh for each test instance.
 * TimeStampUtilTest and XMLSignUtilTest reuse the hash and rsaKeys helpers.
 */
package xjyb.cn.org.bjca.java.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import xjyb.org.bjca.asn1.ASN1InputStream;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.crypto.params.RSAPrivateCrtKeyParameters;

import javax.crypto.Cipher;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RsaUtilTest {

    private static final KeyPair KEYS = rsaKeys();
    /**
     * This must stay below KEYS, because static fields are set in text order; if the two lines
     * were swapped, cert would receive a null key pair.
     */
    private static final byte[] CERT = Pkcs7UtilTest.cert(KEYS, 1);

    private final RsaUtil rsa = new RsaUtil("test");
    private final byte[] message = "to be signed".getBytes();

    @Test
    void encryptWithTheCertificateAndDecryptWithItsKeyOnly() throws Exception {
        byte[] secret = "session key".getBytes();
        byte[] encrypted = rsa.BJK_RsaEncrypt(secret, CERT);
        assertArrayEquals(secret, rsa.BJK_RsaDecrypt(encrypted, 4, null, null, null, KEYS.getPrivate(), null));
        // Each rsaKeys call makes a new key pair, so this private key is unrelated to CERT;
        // decryption with it gives null rather than throwing.
        assertNull(rsa.BJK_RsaDecrypt(encrypted, 6, null, null, null, rsaKeys().getPrivate(), null));
        // OAEP: each side understood by a standard OAEP peer
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        oaep.init(Cipher.DECRYPT_MODE, KEYS.getPrivate());
        // BJK_RsaEncrypt_OAEP returns Base64 text, so the text is decoded before the JDK cipher
        // sees it.
        assertArrayEquals(secret, oaep.doFinal(Base64.getDecoder().decode(rsa.BJK_RsaEncrypt_OAEP(secret, CERT))));
        oaep.init(Cipher.ENCRYPT_MODE, KEYS.getPublic());
        // Going the other way, the JDK ciphertext is Base64-encoded first, and BJK_RsaDecrypt_OAEP
        // returns the plaintext as a String, not bytes.
        assertEquals("session key", rsa.BJK_RsaDecrypt_OAEP(Base64.getEncoder().encodeToString(oaep.doFinal(secret)),
                4, null, null, null, KEYS.getPrivate(), null));
    }

    @Test
    void aSignedHashVerifiesAndAChangedMessageFails() throws Exception {
        // signHashedData takes a RSAPrivateCrtKeyParameters, so KeyUtil converts the JCA key
        // first.
        RSAPrivateCrtKeyParameters key = new KeyUtil("test").getPrivateKey(KEYS.getPrivate());
        // verifySignHashedData takes a parsed certificate structure, while BJK_RsaVerifyNoHash
        // below takes the raw certificate bytes or a PublicKey.
        X509CertificateStructure cert = X509CertificateStructure.getInstance(new ASN1InputStream(CERT).readObject());
        for (String alg : new String[]{"SHA-1", "SHA-256"}) {
            byte[] signature = rsa.signHashedData(hash(alg, message), 4, null, null, key, null, null);
            assertTrue(rsa.verifySignHashedData(hash(alg, message), signature, cert));
            // The signature is over the digest alone, so the digest of different data must fail
            // under the same certificate.
            assertFalse(rsa.verifySignHashedData(hash(alg, "changed".getBytes()), signature, cert));
            // an ordinary SHA1withRSA / SHA256withRSA signature of the message
            assertTrue(rsa.BJK_RsaVerifyNoHash(message, signature, CERT, 0));
            // The same signature also verifies against the bare public key, without any
            // certificate.
            assertTrue(rsa.BJK_RsaVerifyNoHash(message, signature, KEYS.getPublic()));
            assertFalse(rsa.BJK_RsaVerifyNoHash("changed".getBytes(), signature, KEYS.getPublic()));
        }
    }

    @Test
    void aSignedFileVerifiesUntilItChanges(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("data.txt");
        Files.write(file, message);
        // BJK_RsaVerify_File takes the certificate as Base64 text rather than bytes.
        String certBase64 = Base64.getEncoder().encodeToString(CERT);
        String signature = rsa.BJK_RsaSign_File(file.toString(), 0, 4, null, null, null, KEYS.getPrivate(), null);
        assertTrue(rsa.BJK_RsaVerify_File(file.toString(), signature, certBase64, 0));
        // The stream overloads sign and verify the same bytes without touching the file.
        assertTrue(rsa.BJK_RsaVerify_File(new ByteArrayInputStream(message), rsa.BJK_RsaSign_File(
                new ByteArrayInputStream(message), 0, 6, null, null, null, KEYS.getPrivate(), null), certBase64, 0));
        // Rewriting the file after signing makes the earlier signature fail, so the file is read
        // again when it is verified.
        Files.write(file, "changed".getBytes());
        assertFalse(rsa.BJK_RsaVerify_File(file.toString(), signature, certBase64, 0));
    }

    static byte[] hash(String alg, byte[] data) throws Exception {
        return MessageDigest.getInstance(alg).digest(data);
    }

    /**
     * A checked exception is wrapped in IllegalStateException because this method sets a static
     * final field, and a static initializer cannot throw checked exceptions.
     */
    static KeyPair rsaKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
