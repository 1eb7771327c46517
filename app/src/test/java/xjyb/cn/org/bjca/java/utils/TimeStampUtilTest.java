/*
 * Tests TimeStampUtil from start to finish: it builds a request, issues a token for it with an RSA
 * or SM2 key, verifies the token and reads its fields back through getTimeStampInfo. The
 * certificates come from TimeStampServer.certificate. The 0033 methods return a whole response,
 * and getTsResp unpacks the token from it. Negative cases use the certificate of a fresh,
 * unrelated key, or a token whose embedded digest replace has overwritten. XMLSignUtilTest reuses
 * sm2Keys and structure.
 */
package xjyb.cn.org.bjca.java.utils;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.BigIntegers;
import org.junit.jupiter.api.Test;
import standin.tsa.TimeStampServer;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.jce.fastparser.DerUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.TimeZone;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimeStampUtilTest {

    private final TimeStampUtil tsu = new TimeStampUtil("test");
    private final byte[] data = "data to be timestamped".getBytes();

    @Test
    void rsaTokenForARequestVerifiesAndReadsBack() throws Exception {
        KeyPair keys = RsaUtilTest.rsaKeys();
        byte[] cert = TimeStampServer.certificate(keys, "SHA256withRSA");
        byte[] sha1 = RsaUtilTest.hash("SHA-1", data);
        byte[] request = tsu.createTimeStampRequest(data, 4, true);
        // The request built here carries the SHA-1 digest of the data, not the data itself.
        assertArrayEquals(sha1, tsu.getOriDateByTsRequest(request, 4));

        // The RSA key goes in as a JCA key; the raw SM2 key argument is null.
        byte[] token = tsu.timeStampResponseByRequest(request, 4, structure(cert), keys.getPrivate(), null);
        assertTrue(tsu.verifyTimeStamp(token, cert, 4));
        // Verification passes even with no certificate given. Index 2 of the info shows that the
        // token carries its signing certificate.
        assertTrue(tsu.verifyTimeStamp(token, null, 4));
        assertFalse(tsu.verifyTimeStamp(token, TimeStampServer.certificate(RsaUtilTest.rsaKeys(), "SHA256withRSA"), 4));
        // Readable list positions: 0 is the time as yyyyMMddHHmmss in GMT+8, 1 is the Base64
        // digest, 2 is the Base64 certificate and 4 is the hash name. Position 3 is only compared
        // between tokens.
        ArrayList<?> info = tsu.getTimeStampInfo(token, 4);
        assertNow((String) info.get(0));
        assertEquals(b64(sha1), info.get(1));
        assertEquals(b64(cert), info.get(2));
        assertEquals("SHA1", info.get(4));

        // the vendor TimeStamp class: token for the request, token for the data, each verified and read
        String vendorToken = b64(tsu.timeStampResponseByRequest(request, true, 4, structure(cert), keys.getPrivate(),
                null, null));
        // timeStampResponse hashes the data itself and returns Base64 text; here the certificate
        // is passed as bytes and the structure as null.
        String dataToken = tsu.timeStampResponse(data, true, 0, 4, null, null, cert, null, null, keys.getPrivate(),
                null, null);
        for (String b64Token : new String[]{vendorToken, dataToken}) {
            // This overload takes the original data as a String and the token as Base64, so it
            // checks that the token's digest matches the data.
            assertTrue(tsu.verifyTimeStamp(new String(data), b64Token, cert, 4));
            ArrayList<?> read = tsu.getTimeStampInfo(b64Token, 4);
            assertNow((String) read.get(0));
            assertEquals(b64(sha1), read.get(1));
            // Position 3 is equal for every token signed with this key and certificate.
            assertEquals(info.get(3), read.get(3));
        }
        // the whole response: its token verifies
        byte[] response = tsu.timeStampResponseByRequest0033(request, 4, structure(cert), keys.getPrivate(), null);
        assertTrue(tsu.verifyTimeStamp(tsu.getTsResp(response), cert, 4));
        // each token has its own serial number
        assertNotEquals(serial(token), serial(tsu.timeStampResponseByRequest(request, 4, structure(cert),
                keys.getPrivate(), null)));
        assertNotEquals(serial(tsu.getTsResp(response)), serial(tsu.getTsResp(tsu.timeStampResponseByRequest0033(
                request, 4, structure(cert), keys.getPrivate(), null))));
    }

    @Test
    void aTokenOverOtherDataFails() throws Exception {
        KeyPair keys = RsaUtilTest.rsaKeys();
        byte[] cert = TimeStampServer.certificate(keys, "SHA256withRSA");
        byte[] token = tsu.timeStampResponseByRequest(tsu.createTimeStampRequest(data, 4, false), 4, structure(cert),
                keys.getPrivate(), null);
        // A SHA-1 digest is always 20 bytes, so the token still parses, but its signed content no
        // longer matches what was signed.
        byte[] other = replace(token, RsaUtilTest.hash("SHA-1", data), RsaUtilTest.hash("SHA-1", "other".getBytes()));
        assertTrue(tsu.verifyTimeStamp(token, cert, 4));
        assertFalse(tsu.verifyTimeStamp(other, cert, 4));
        assertFalse(tsu.verifyTimeStamp(new String(data), b64(other), cert, 4));
        // A valid token checked against different data must fail.
        assertFalse(tsu.verifyTimeStamp("other", b64(token), cert, 4));
    }

    @Test
    void sm2TokenVerifiesAndReadsBack() throws Exception {
        KeyPair keys = sm2Keys();
        byte[] cert = TimeStampServer.certificate(keys, "SM3withSM2");
        // The SM2 private value d is written as exactly 32 unsigned big-endian bytes, left-padded
        // with zeros. A 256-bit curve value always fits in that space.
        byte[] key = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) keys.getPrivate()).getD());
        byte[] sm3 = new WrapCard().sm3(data, null, null);
        byte[] request = tsu.createTimeStampRequest(data, 7, true);
        assertArrayEquals(sm3, tsu.getOriDateByTsRequest(request, 7));

        // For SM2 the JCA key is null and only the raw key bytes are passed.
        byte[] token = tsu.timeStampResponseByRequest(request, 7, structure(cert), null, key);
        assertEquals("SM3", TimeStampUtil.getTimeStampHash(token));
        assertTrue(tsu.verifyTimeStamp(token, cert, 7));
        assertFalse(tsu.verifyTimeStamp(replace(token, sm3, new WrapCard().sm3("other".getBytes(), null, null)),
                cert, 7));
        ArrayList<?> info = tsu.getTimeStampInfo(token, 7);
        assertNow((String) info.get(0));
        assertEquals(b64(sm3), info.get(1));
        assertEquals(b64(cert), info.get(2));
        assertEquals("SM3", info.get(4));

        String dataToken = tsu.timeStampResponse(data, false, 0, 8, structure(cert), null, null, null, null, null,
                key, null);
        assertTrue(tsu.verifyTimeStamp(new String(data), dataToken, cert, 8));
        // Unlike the RSA token, this data token does not verify without a certificate.
        assertFalse(tsu.verifyTimeStamp(new String(data), dataToken, null, 8));
        assertFalse(tsu.verifyTimeStamp("other", dataToken, cert, 8));
        ArrayList<?> info0033 = tsu.getTimeStampInfo0033(tsu.getTsResp(
                tsu.timeStampResponseByRequest0033(request, 7, structure(cert), null, key)), 7);
        assertEquals(b64(sm3), info0033.get(1));
        // Position 5 of the 0033 info must be filled in.
        assertNotEquals("", info0033.get(5));
    }

    static KeyPair sm2Keys() throws Exception {
        // The Bouncy Castle provider instance is passed directly, so the named curve sm2p256v1
        // resolves without registering the provider.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECNamedCurveGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    static X509CertificateStructure structure(byte[] cert) throws Exception {
        return X509CertificateStructure.getInstance(DerUtil.writeBytesToDERObj(cert));
    }

    private static java.math.BigInteger serial(byte[] token) throws Exception {
        return new TimeStampToken(new CMSSignedData(token)).getTimeStampInfo().getSerialNumber();
    }

    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** the token with its first occurrence of one byte string replaced by another of the same length */
    private static byte[] replace(byte[] token, byte[] from, byte[] to) {
        byte[] out = token.clone();
        for (int i = 0; i + from.length <= out.length; i++) {
            if (java.util.Arrays.equals(out, i, i + from.length, from, 0, from.length)) {
                System.arraycopy(to, 0, out, i, to.length);
                return out;
            }
        }
        throw new AssertionError("not found");
    }

    /** a time yyyyMMddHHmmss in GMT+8, within a minute of now */
    private static void assertNow(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The tolerance works in both directions, and the time string is put into the failure
        // message.
        assertTrue(Math.abs(format.parse(time).getTime() - System.currentTimeMillis()) < 60_000L, time);
    }
}
