/*
 * Checks that RSA keys converted by KeyUtil sign and verify like the JDK keys, and that NumberUtil
 * gives fresh random bytes. It also checks that KeyPairUtil's detached attributed signature
 * verifies through Pkcs7Util, and that KeyPairUtil reads serialised private keys back and returns
 * null for other objects.
 */
package xjyb.cn.org.bjca.java.utils;

import org.junit.jupiter.api.Test;
import xjyb.org.bjca.crypto.signers.BJCASigner;

import java.security.KeyPair;
import java.security.Signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KeyUtilTest {

    @Test
    void convertedKeysSignAsTheJdkKeysAndRandomBytesDiffer() throws Exception {
        KeyPair keys = RsaUtilTest.rsaKeys();
        KeyUtil keyUtil = new KeyUtil("test");
        byte[] message = "message".getBytes();
        // The library signer is fed the SHA-1 hash, while the JDK signs the message itself.
        byte[] hash = RsaUtilTest.hash("SHA-1", message);

        BJCASigner signer = new BJCASigner();
        signer.init(true, keyUtil.getPrivateKey(keys.getPrivate()));
        signer.update(hash, 0, hash.length);
        byte[] signature = signer.generateSignature();
        Signature jdk = Signature.getInstance("SHA1withRSA");
        jdk.initSign(keys.getPrivate());
        jdk.update(message);
        // RSA PKCS#1 v1.5 signing is deterministic, so both paths must give identical bytes, not
        // just signatures that each verify.
        assertArrayEquals(jdk.sign(), signature);

        BJCASigner verifier = new BJCASigner();
        verifier.init(false, keyUtil.getPublicKey(keys.getPublic()));
        verifier.update(hash, 0, hash.length);
        assertTrue(verifier.verifySignature(signature));

        NumberUtil numbers = new NumberUtil("test");
        byte[] random = numbers.BJK_GenRandomBytes(32);
        assertEquals(32, random.length);
        // Two 32-byte draws matching by chance is negligible, so equality points to a fixed
        // output.
        assertFalse(java.util.Arrays.equals(random, numbers.BJK_GenRandomBytes(32)));
    }

    @Test
    void rsaDetachedSignatureWithAttributesSignsWithThePkcs8Key() throws Exception {
        byte[] data = "message".getBytes();
        // The hash, the certificate, the JDK private key and its PKCS#8 encoding are all passed
        // in.
        byte[] p7 = new KeyPairUtil("test").signHashedDataByP7DetachAttribute(RsaUtilTest.hash("SHA-1", data),
                Pkcs7UtilTest.RSA_CERT, Pkcs7UtilTest.RSA.getPrivate(), Pkcs7UtilTest.RSA.getPrivate().getEncoded());
        Pkcs7Util p7u = new Pkcs7Util("test");
        assertTrue(p7u.BJE_Pkcs7Verify(data, p7));
        assertFalse(p7u.BJE_Pkcs7Verify("other".getBytes(), p7));
    }

    @Test
    void serialisedPrivateKeysReadBackAndOtherObjectsAreRefused() throws Exception {
        KeyPairUtil util = new KeyPairUtil("test");
        // A 1024-bit RSA pair is generated and must read back equal through the byte form; the
        // same is then checked for an SM2 pair.
        util.generatorKeyPair(1024);
        assertEquals(util.getPrivateKey(), util.createPrivateKey(util.getPrivateKeyByte()));
        util.setKeyPair(TimeStampUtilTest.sm2Keys());
        assertEquals(util.getPrivateKey(), util.createPrivateKey(util.getPrivateKeyByte()));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A serialised ArrayList is a valid Java object stream but not a key, so createPrivateKey
        // must return null rather than a key or an exception.
        new java.io.ObjectOutputStream(out).writeObject(new java.util.ArrayList<>(java.util.List.of("key")));
        assertNull(util.createPrivateKey(out.toByteArray()));
    }
}
