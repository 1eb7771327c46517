/*
 * Exercises Pkcs7Util on RSA and SM2: signing and verification, envelopes, signed-and-enveloped
 * data, countersignatures, custom signed attributes and timestamped signatures, each with a
 * passing and a failing case. Keys and self-signed certificates are made once in static fields
 * shared by the tests. SM2 private keys are passed as raw 32-byte scalars and RSA keys as CRT
 * parameters from crt(). Helpers such as jit() rewrite output with the fast parser and SM4 to
 * build the other encoding that the same decoders must accept.
 */
package xjyb.cn.org.bjca.java.utils;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.BigIntegers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.tsa.TimeStampServer;
import xjyb.cn.org.bjca.exception.Pkcs7DecodeEnvelopeException;
import xjyb.cn.org.bjca.exception.Pkcs7DecodeException;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.crypto.params.RSAPrivateCrtKeyParameters;
import xjyb.org.bjca.jce.fastparser.FastPkcs7;
import xjyb.org.bjca.jce.fastparser.RecipientInfo;
import xjyb.org.bjca.jce.fastparser.SignedAndEnvelopedData;
import xjyb.org.bjca.sm4soft.crypto.SM4Crypto;
import xjyb.org.bjca.util.GetP7InfoUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Pkcs7UtilTest {

    /**
     * Package-visible so KeyUtilTest can sign with this key and certificate.
     */
    static final KeyPair RSA = RsaUtilTest.rsaKeys();
    static final byte[] RSA_CERT = cert(RSA, 1);
    private static final KeyPair SM2 = sm2Keys();
    private static final byte[] SM2_CERT = cert(SM2, 7);
    /**
     * The SM2 private scalar d as exactly 32 unsigned big-endian bytes; BigInteger.toByteArray
     * could give 33 bytes with a sign byte, or fewer than 32.
     */
    private static final byte[] SM2_KEY = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) SM2.getPrivate()).getD());

    private final Pkcs7Util p7u = new Pkcs7Util("test");
    private final byte[] data = "to be signed".getBytes();
    private final byte[] changed = "changed".getBytes();

    @Test
    void rsaSignaturesVerifyAndAChangedContentFails(@TempDir Path dir) throws Exception {
        // A detached RSA signature (false) made from CRT key parameters.
        byte[] p7 = p7u.BJE_Pkcs7Sign(data, 0, 4, null, RSA_CERT, null, null, null, null, null, false, crt(RSA));
        assertTrue(p7u.BJE_Pkcs7Verify(data, p7));
        assertFalse(p7u.BJE_Pkcs7Verify(changed, p7));
        // attached, signed by the card with the PKCS#8 key
        byte[] attached = p7u.BJE_Pkcs7Sign(data, 0, 6, null, RSA_CERT, null, null, null, null,
                RSA.getPrivate().getEncoded(), true, null);
        // For attached data, index 0 of the info list is the content and index 1 the signer
        // certificate.
        ArrayList<?> info = p7u.getP7SignDataInfo(attached);
        assertArrayEquals(data, (byte[]) info.get(0));
        assertArrayEquals(RSA_CERT, (byte[]) info.get(1));
        // with signed attributes, from the hash
        byte[] withAttributes = p7u.signAttributeP7(RsaUtilTest.hash("SHA-1", data), 4, RSA_CERT, null, null, null,
                null, crt(RSA));
        // On success the hash verifier returns the signer certificate in Base64, and null when the
        // hash differs.
        assertEquals(b64(RSA_CERT), p7u.BJE_Pkcs7Verify_byHash_reCert(RsaUtilTest.hash("SHA-1", data), withAttributes));
        assertNull(p7u.BJE_Pkcs7Verify_byHash_reCert(RsaUtilTest.hash("SHA-1", changed), withAttributes));
        // a file, detached
        Path file = dir.resolve("data.txt");
        Files.write(file, data);
        // The file variant returns Base64 text and verifies against the file's current bytes, so
        // rewriting the file makes it fail.
        String fileP7 = p7u.BJE_Pkcs7Sign_file_detach(file.toString(), 0, 4, null, RSA_CERT, null, null,
                RSA.getPrivate(), null, null);
        assertTrue(p7u.BJE_Pkcs7_file_Verify(file.toString(), fileP7));
        Files.write(file, changed);
        assertFalse(p7u.BJE_Pkcs7_file_Verify(file.toString(), fileP7));
    }

    @Test
    void sm2SignaturesVerifyAndAChangedContentFails() throws Exception {
        // SM2 signing takes the raw 32-byte private key instead of a key object.
        byte[] p7 = p7u.BJE_Pkcs7Sign(data, 0, 7, null, SM2_CERT, null, null, null, null, SM2_KEY, false, null);
        assertTrue(p7u.BJE_Pkcs7Verify(data, p7));
        assertFalse(p7u.BJE_Pkcs7Verify(changed, p7));
        // On success this verifier returns the signer certificate's bytes, and null for changed
        // content.
        String jit = b64(p7u.BJE_Pkcs7SignForJit(data, 0, 8, null, SM2_CERT, null, null, null, null, SM2_KEY, true, null));
        assertArrayEquals(SM2_CERT, p7u.BJE_Pkcs7Verify_reCert_ForJit(data, jit));
        assertNull(p7u.BJE_Pkcs7Verify_reCert_ForJit(changed, jit));
        // signed attributes over a hash, as KeyPairUtil makes them for an SM2 certificate
        byte[] hash = new xjyb.com.sansec.device.local.WrapCard().sm3(data, null, null);
        byte[] withAttributes = new KeyPairUtil("test").signHashedDataByP7DetachAttribute(hash, SM2_CERT, null, SM2_KEY);
        assertEquals(b64(SM2_CERT), p7u.BJE_Pkcs7Verify_byHash_reCert(hash, withAttributes));
        // changed(hash) flips the low bit of the first byte, so the hash no longer matches the
        // signed messageDigest.
        assertNull(p7u.BJE_Pkcs7Verify_byHash_reCert(changed(hash), withAttributes));
    }

    @Test
    void anEnvelopeOpensWithTheRightKeyOnly() throws Exception {
        // The envelope is made for RSA_CERT; decoding with another pair's private key must throw
        // Pkcs7DecodeEnvelopeException.
        byte[] envelope = p7u.BJE_Pkcs7EncodeEnvelope(data, RSA_CERT, 0);
        assertArrayEquals(data, p7u.BJE_Pkcs7DecodeEnvelope(envelope, 4, null, null, null, RSA.getPrivate(), null,
                RSA_CERT));
        assertThrows(Pkcs7DecodeEnvelopeException.class, () -> p7u.BJE_Pkcs7DecodeEnvelope(envelope, 4, null, null,
                null, RsaUtilTest.rsaKeys().getPrivate(), null, RSA_CERT));
        // the header for a content the caller encrypts itself
        byte[] key = "0123456789abcdefghijklmn".getBytes();
        // A 24-byte 3DES key and an 8-byte IV, the sizes DESede/CBC needs.
        byte[] iv = "initvect".getBytes();
        Cipher des3 = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        des3.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
        // The header built from the plaintext length, certificate, key and IV, followed by the JDK
        // ciphertext, must decode like an envelope the library encrypted itself.
        byte[] streamed = org.bouncycastle.util.Arrays.concatenate(
                p7u.BJE_Pkcs7EncodeEnvelope(data.length, RSA_CERT, key, iv), des3.doFinal(data));
        assertArrayEquals(data, p7u.BJE_Pkcs7DecodeEnvelope(streamed, 4, null, null, null, RSA.getPrivate(), null,
                RSA_CERT));

        // The SM2 envelope opens only with the matching scalar; one flipped bit must throw.
        byte[] sm2Envelope = p7u.pkcs7EncodeEnvelope_sm2(data, SM2_CERT);
        assertArrayEquals(data, p7u.pkcs7DecodeEnvelope_sm2(sm2Envelope, SM2_KEY, SM2_CERT));
        assertThrows(Pkcs7DecodeEnvelopeException.class,
                () -> p7u.pkcs7DecodeEnvelope_sm2(sm2Envelope, changed(SM2_KEY), SM2_CERT));
    }

    @Test
    void signedAndEnvelopedDataRoundTrips() throws Exception {
        // A separate receiver pair, so the signer's and the receiver's keys can be swapped in the
        // failure cases.
        KeyPair receiver = sm2Keys();
        byte[] receiverCert = cert(receiver, 8);
        byte[] receiverKey = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) receiver.getPrivate()).getD());
        String sm2 = p7u.BJE_Pkcs7EncodeSignAndEnvelope_SM2(data, SM2_CERT, SM2_KEY, receiverCert);
        assertArrayEquals(data, p7u.BJE_Pkcs7DecodeSignAndEnvelope_SM2(sm2, receiverKey, receiverCert));
        // Decoding with the signer's key instead of the receiver's must throw.
        assertThrows(Pkcs7DecodeException.class, () -> p7u.BJE_Pkcs7DecodeSignAndEnvelope_SM2(sm2, SM2_KEY, receiverCert));
        // signed with a key that is not the signer certificate's
        String wrongSigner = p7u.BJE_Pkcs7EncodeSignAndEnvelope_SM2(data, SM2_CERT, receiverKey, receiverCert);
        // Encoding accepts a key that does not match SM2_CERT, and decoding must then reject the
        // signature.
        assertThrows(Pkcs7DecodeException.class,
                () -> p7u.BJE_Pkcs7DecodeSignAndEnvelope_SM2(wrongSigner, receiverKey, receiverCert));
        // the same in the JIT toolkit's form, and its recipient
        assertArrayEquals(data, p7u.BJE_Pkcs7DecodeSignAndEnvelope_SM2_Jit(jit(sm2, receiverKey), receiverKey,
                receiverCert));
        assertThrows(Pkcs7DecodeException.class, () -> p7u.BJE_Pkcs7DecodeSignAndEnvelope_SM2_Jit(
                jit(wrongSigner, receiverKey), receiverKey, receiverCert));
        // Naming the signer's certificate as the recipient must throw even with the right key.
        assertThrows(Pkcs7DecodeException.class,
                () -> p7u.BJE_Pkcs7DecodeSignAndEnvelope_SM2_Jit(jit(sm2, receiverKey), receiverKey, SM2_CERT));

        KeyPair rsaReceiver = RsaUtilTest.rsaKeys();
        byte[] rsaReceiverCert = cert(rsaReceiver, 2);
        // RSA signed-and-enveloped data, opened by the receiver's private key and refused with the
        // signer's.
        String rsa = p7u.BJE_Pkcs7EncodeSignAndEnvelope(data, 4, RSA_CERT, null, null, RSA.getPrivate(), null,
                rsaReceiverCert);
        assertArrayEquals(data, p7u.BJE_Pkcs7DecodeSignAndEnvelope(rsa, 4, null, null, rsaReceiver.getPrivate(), null,
                rsaReceiverCert));
        assertThrows(Pkcs7DecodeException.class, () -> p7u.BJE_Pkcs7DecodeSignAndEnvelope(rsa, 4, null, null,
                RSA.getPrivate(), null, rsaReceiverCert));
    }

    @Test
    void countersignaturesVerifyEachOne() throws Exception {
        // A detached signature over the hash; index 2 of its info list is the signature value that
        // countersignatures must cover.
        byte[] p7 = p7u.signHashedDataByP7Detach(RsaUtilTest.hash("SHA-1", data), 4, RSA_CERT, null, null, crt(RSA),
                null);
        byte[] signature = (byte[]) p7u.getP7SignDataInfo(p7).get(2);
        KeyPair second = RsaUtilTest.rsaKeys();
        byte[] secondCert = cert(second, 3);
        // The countersigner signs attributes over the SHA-1 of the first signature value, and the
        // result is verified with code 1.
        byte[] countersigned = p7u.pkcs7CounterSign(p7, p7u.signAttributeP7(RsaUtilTest.hash("SHA-1", signature), 4,
                secondCert, null, null, null, null, crt(second)), 4, secondCert);
        assertEquals(1, p7u.verifyPkcs7CounterSign(p7u.getP7CounterSignDataInfo(countersigned)));
        // a countersignature over something else
        byte[] wrong = p7u.pkcs7CounterSign(p7, p7u.signAttributeP7(RsaUtilTest.hash("SHA-1", data), 4, secondCert,
                null, null, null, null, crt(second)), 4, secondCert);
        // A countersignature over the data hash instead of the signature value gives -1.
        assertEquals(-1, p7u.verifyPkcs7CounterSign(p7u.getP7CounterSignDataInfo(wrong)));
        // a good one after it does not hide it
        byte[] both = p7u.pkcs7CounterSign(wrong, p7u.signAttributeP7(RsaUtilTest.hash("SHA-1", signature), 4,
                RSA_CERT, null, null, null, null, crt(RSA)), 4, RSA_CERT);
        // A valid countersignature added after the bad one still gives -1, so each
        // countersignature must verify, not just the last.
        assertEquals(-1, p7u.verifyPkcs7CounterSign(p7u.getP7CounterSignDataInfo(both)));
    }

    @Test
    void aCustomAttributeIsSignedAndReadBack() throws Exception {
        ASN1EncodableVector copyright = new ASN1EncodableVector();
        // Eight UTF-8 strings in one sequence; the second, "xjyb app", is read back as appName.
        for (String item : new String[]{"dci-1", "xjyb app", "1.0", "author", "20200101", "20200102", "20200103", "pdf"}) {
            copyright.add(new DERUTF8String(item));
        }
        String value = b64(new DERSequence(copyright).getEncoded());
        // A JSON object mapping two OIDs to the same Base64 value, one signed attribute each.
        String oids = "{\"1.2.156.1.8888\":\"" + value + "\",\"1.2.156.1.8889\":\"" + value + "\"}";
        byte[] hash = RsaUtilTest.hash("SHA-256", data);
        byte[] rsa = p7u.signAttributeP7Ybq(hash, oids, 4, RSA_CERT, null, null, RSA.getPrivate(), null);
        byte[] sm2 = p7u.signAttributeP7Ybq(hash, oids, 7, SM2_CERT, null, null, null, SM2_KEY);
        for (byte[] p7 : new byte[][]{rsa, sm2}) {
            // contentType, both custom attributes, messageDigest
            assertEquals(4, ASN1Set.getInstance(GetP7InfoUtil.getAttributeSignValueAndCert(p7)[2]).size());
            // The result is JSON text: code 1 with appName when the hash matches, and code 1400
            // when it does not.
            String result = p7u.BJE_Pkcs7TsVerify_byHash_reCert(hash, b64(p7));
            assertTrue(result.contains("\"code\":1,") && result.contains("\"appName\":\"xjyb app\""), result);
            assertTrue(p7u.BJE_Pkcs7TsVerify_byHash_reCert(changed(hash), b64(p7)).contains("\"code\":1400,"));
        }
    }

    @Test
    void aTimestampedSignatureVerifiesWithTheTimestampServer() throws Exception {
        // The timestamp server must run before any method here that requests a token.
        TimeStampServer.start(0);
        byte[] hash = RsaUtilTest.hash("SHA-1", data);
        byte[] p7 = p7u.createP7DetachedAndTimeStampedData(hash, RSA_CERT, RSA.getPrivate());
        assertEquals(1, p7u.verifyP7DetachedAndTimeStampedData(p7));
        // In the info list, index 1 is the hash in Base64, index 2 the certificate in Base64 and
        // index 4 the token in Base64.
        ArrayList<?> info = p7u.getP7DetachedAndTimeStampedDataInfo(p7, 4);
        assertEquals(b64(hash), info.get(1));
        assertEquals(b64(RSA_CERT), info.get(2));
        byte[] token = Base64.getDecoder().decode((String) info.get(4));
        // a signature made before, timestamped afterwards
        byte[] otherHash = RsaUtilTest.hash("SHA-1", changed);
        byte[] earlier = p7u.signAttributeP7(otherHash, 4, RSA_CERT, null, null, null, null, crt(RSA));
        // An existing attributed signature is timestamped afterwards and must verify with 1.
        byte[] stamped = p7u.createP7DetachedAndTimeStampedData_ts(earlier, otherHash);
        assertEquals(1, p7u.verifyP7DetachedAndTimeStampedData(stamped));
        byte[] earlierToken = Base64.getDecoder().decode((String) p7u.getP7DetachedAndTimeStampedDataInfo(stamped, 4)
                .get(4));
        // the token of another signature; a damaged token; a signature that does not verify
        assertEquals(-2, p7u.verifyP7DetachedAndTimeStampedData(p7u.generateP7DetachedByP7AndTimeStampedData(earlier,
                token)));
        // Another signature's token gives -2, and the signature's own token with its last byte
        // flipped gives -3.
        assertEquals(-3, p7u.verifyP7DetachedAndTimeStampedData(p7u.generateP7DetachedByP7AndTimeStampedData(earlier,
                changed(earlierToken, earlierToken.length - 1))));
        // RSA_CERT paired with an unrelated key yields a signature that fails, so even with a
        // valid timestamp the result is -1.
        byte[] forged = p7u.signAttributeP7(hash, 4, RSA_CERT, null, null, null, null, crt(RsaUtilTest.rsaKeys()));
        assertEquals(-1, p7u.verifyP7DetachedAndTimeStampedData(p7u.createP7DetachedAndTimeStampedData_ts(forged, hash)));
    }

    /** the SM2 signed-and-enveloped data as the JIT toolkit makes it: the content in SM4 ECB */
    private String jit(String sm2, byte[] receiverKey) throws Exception {
        // The Base64 is decoded into a mutable array, which is patched in place and re-encoded.
        byte[] envelope = Base64.getDecoder().decode(sm2);
        FastPkcs7 p7 = new FastPkcs7();
        p7.pkcs7Data(envelope);
        SignedAndEnvelopedData sed = p7.getSignedAndEnvelopedData();
        // Recovers the content key by SM2-decrypting the first recipient's encrypted key with the
        // receiver's scalar.
        byte[] key = new WrapCard().sm2Decrypt(receiverKey, ((RecipientInfo) sed.getRecipientInfo().get(0)).getEncKey());
        byte[] ecb = new SM4Crypto().encrypt_pkcs5(1, key, null, data);
        // The new ciphertext overwrites the old one at its offset, with no length fields
        // re-encoded. This works only because both are the same data padded to a 16-byte multiple,
        // so the lengths are equal.
        System.arraycopy(ecb, 0, envelope, sed.getEncryptedContentInfo().getEncryptedContent().offset, ecb.length);
        return b64(envelope);
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Converts a JDK RSA private key into the library's CRT parameters that the signing methods
     * take.
     */
    static RSAPrivateCrtKeyParameters crt(KeyPair keys) {
        return new KeyUtil("test").getPrivateKey(keys.getPrivate());
    }

    private static byte[] changed(byte[] bytes) {
        return changed(bytes, 0);
    }

    /**
     * Flips the lowest bit of one byte in a copy, leaving the caller's array unchanged.
     */
    private static byte[] changed(byte[] bytes, int at) {
        byte[] out = bytes.clone();
        out[at] ^= 1;
        return out;
    }

    /**
     * Turns the checked exception into an IllegalStateException so the helper can be used in
     * static field initialisers.
     */
    private static KeyPair sm2Keys() {
        try {
            return TimeStampUtilTest.sm2Keys();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** a self-signed certificate of the RSA or SM2 key with that serial number */
    static byte[] cert(KeyPair keys, long serial) {
        try {
            // The serial appears in both the CN and the serial number, so certificates made with
            // different serials differ in name and number.
            X500Name name = new X500Name("CN=xjyb p7 test " + serial + ",C=CN");
            // Valid from now for one day (86,400,000 ms). EC keys are signed with SM3withSM2 and
            // all others with SHA256withRSA; the provider is set explicitly since the JDK has no
            // SM3withSM2.
            return new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(serial), new Date(),
                    new Date(System.currentTimeMillis() + 86_400_000L), name, keys.getPublic())
                    .build(new JcaContentSignerBuilder(keys.getPrivate() instanceof ECPrivateKey ? "SM3withSM2"
                            : "SHA256withRSA").setProvider(new BouncyCastleProvider()).build(keys.getPrivate()))
                    .getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
