/*
 * Round-trips each symmetric cipher of CryptoUtil with fixed keys and IVs. It checks that one
 * changed key bit stops decryption from reproducing the data, and that SM1 and wrong key lengths
 * return null.
 */
package xjyb.cn.org.bjca.java.utils;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CryptoUtilTest {

    /**
     * The key passed in goes only to decryption; each lambda fixes its encryption key, so
     * assertRoundTrip can swap the decryption key alone.
     */
    interface Op {
        byte[] apply(byte[] key, byte[] in) throws Exception;
    }

    private final CryptoUtil crypto = new CryptoUtil("test");
    /**
     * UTF-8 text spanning several cipher blocks, so block chaining and padding are exercised.
     */
    private final byte[] data = "明文 plain text, more than one block".getBytes(StandardCharsets.UTF_8);
    /**
     * An 8-byte IV for the DES family and a 16-byte IV for AES and SM4 (their block sizes).
     */
    private final byte[] iv8 = bytes(8, 5);
    private final byte[] iv16 = bytes(16, 6);

    @Test
    void eachCipherRoundTripsAndAWrongKeyFails() throws Exception {
        assertRoundTrip(bytes(8, 1), (k, in) -> crypto.decryptData_des_ecb(0, 0, k, null,
                crypto.encryptData_des_ecb(0, 0, bytes(8, 1), null, in)));
        assertRoundTrip(bytes(24, 3), (k, in) -> crypto.decryptData_3des_cbc(k, iv8,
                crypto.encryptData_3des_cbc(bytes(24, 3), iv8, in)));
        assertRoundTrip(bytes(24, 3), (k, in) -> crypto.decryptData_3des_ecb(k,
                crypto.encryptData_3des_ecb(bytes(24, 3), in)));
        // The stream variant must return true when encrypting; the decrypted bytes are read from
        // the output stream.
        assertRoundTrip(bytes(24, 3), (k, in) -> {
            ByteArrayOutputStream enc = new ByteArrayOutputStream(), dec = new ByteArrayOutputStream();
            assertTrue(crypto.encryptData_3des_ecb(bytes(24, 3), new ByteArrayInputStream(in), enc));
            crypto.decryptData_3des_ecb(k, new ByteArrayInputStream(enc.toByteArray()), dec);
            return dec.toByteArray();
        });
        // the AES key is a seed: a second instance must derive the same key
        assertRoundTrip(bytes(16, 2), (k, in) -> new CryptoUtil("other").decryptData_aes_128_ecb(
                crypto.encryptData_aes_128_ecb(bytes(16, 2), in), k));
        // The AES methods take the data first and the key last, the reverse of the DES and SM4
        // methods.
        assertRoundTrip(bytes(32, 4), (k, in) -> crypto.decryptData_aes_256_ecb(
                crypto.encryptData_aes_256_ecb(bytes(32, 4), in), k));
        assertRoundTrip(bytes(32, 4), (k, in) -> crypto.decryptData_aes_256_cbc(
                crypto.encryptData_aes_256_cbc(bytes(32, 4), iv16, in), iv16, k));
        assertRoundTrip(bytes(16, 2), (k, in) -> crypto.decryptData_sm4_cbc(k, iv16,
                crypto.encryptData_sm4_cbc(bytes(16, 2), iv16, in)));
        assertRoundTrip(bytes(16, 2), (k, in) -> crypto.decryptData_sm4_ecb(k,
                crypto.encryptData_sm4_ecb(bytes(16, 2), in)));
    }

    @Test
    void sm1IsCardOnlyAndWrongKeyLengthsAreRefused() {
        // SM1 gives null in software. A 16-byte key for AES-256 or 3DES and a 24-byte key for SM4
        // are refused with null.
        assertNull(crypto.encryptData_sm1_ecb_pkcs5(bytes(16, 1), data));
        assertNull(crypto.decryptData_sm1_ecb_pkcs5(bytes(16, 1), data));
        assertNull(crypto.encryptData_aes_256_cbc(bytes(16, 1), iv16, data));
        assertNull(crypto.encryptData_3des_cbc(bytes(16, 1), iv8, data));
        assertNull(crypto.encryptData_sm4_ecb(bytes(24, 1), data));
    }

    /** decrypt(key, data) after encrypting with the right key: the data with it, not with a changed key */
    private void assertRoundTrip(byte[] key, Op roundTrip) throws Exception {
        assertArrayEquals(data, roundTrip.apply(key, data));
        // The right key is cloned so changing it does not affect the caller's array.
        byte[] wrong = key.clone();
        // Flips bit 0x10 of the first byte; flipping 0x01 would touch only a DES parity bit, which
        // leaves the DES key schedule unchanged.
        wrong[0] ^= 0x10;
        // A wrong key must not reproduce the data; a null result passes, but an exception from
        // decryption fails the test.
        assertFalse(Arrays.equals(data, roundTrip.apply(wrong, data)));
    }

    /**
     * Deterministic key bytes: b[i] = seed + 37·i cut to a byte, so bytes(8, 1) starts 1, 38, 75,
     * 112, and each seed gives a different key of the same length.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) (seed + 37 * i);
        }
        return b;
    }
}
