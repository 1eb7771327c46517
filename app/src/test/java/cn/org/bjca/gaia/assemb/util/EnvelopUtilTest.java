/*
 * Exercises EnvelopUtil, Sm2CipherUtil and FormatUtil from the Gaia provider, using keys and
 * certificates freshly made by GaiaTestKeys. Envelopes are sealed to a certificate and opened with
 * the matching private key for both RSA and SM2. An SM2 private key is wrapped for another key
 * pair, SM2 ciphertext in the GM/T 0018 byte layout is converted to DER, and length-prefixed CA
 * key envelopes are split into their parts. The helpers unsigned and field build the fixed-width
 * and length-prefixed byte fields these layouts need.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.ASN1Integer;
import cn.org.bjca.gaia.asn1.ASN1OctetString;
import cn.org.bjca.gaia.asn1.ASN1Sequence;
import cn.org.bjca.gaia.asn1.cms.IssuerAndSerialNumber;
import cn.org.bjca.gaia.assemb.base.GaiaProvider;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.assemb.param.IVParam;
import cn.org.bjca.gaia.assemb.param.SymmCipherParam;
import cn.org.bjca.gaia.util.Arrays;
import cn.org.bjca.gaia.util.BigIntegers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EnvelopUtilTest {

    /**
     * UTF-8 of 7 CJK characters at 3 bytes each plus 14 ASCII bytes gives 35 bytes, so non-ASCII
     * input is covered and the L field built below holds 35.
     */
    private static final byte[] DATA = "数字信封的原文 envelope data".getBytes(StandardCharsets.UTF_8);

    /**
     * The same provider instance backs EnvelopUtil and the direct encrypt, decrypt and sign calls.
     */
    private final GaiaProvider provider = new GaiaProvider();
    private final EnvelopUtil envelopUtil = new EnvelopUtil(provider);

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void envelopeOpensWithTheRightKeyOnly(boolean sm2) throws Exception {
        // other is an independent key of the same algorithm, used only to show that the envelope
        // does not open with a wrong key.
        GaiaTestKeys keys = sm2 ? GaiaTestKeys.sm2() : GaiaTestKeys.rsa();
        GaiaTestKeys other = sm2 ? GaiaTestKeys.sm2() : GaiaTestKeys.rsa();
        IVParam iv = new IVParam();
        // 16 bytes is one SM4 block, the IV size CBC needs; 128 is the SM4 key length in bits.
        iv.setIv(new byte[16]);
        AlgPolicy symm = new AlgPolicy("SM4/CBC/PKCS7Padding", new SymmCipherParam(iv, 128));
        // The asymmetric policy follows the key type, and the envelope is addressed to keys.cert.
        byte[] envelop = envelopUtil.encodeEnvelop(new AlgPolicy(sm2 ? "SM2" : "RSA"), symm, keys.cert, DATA);

        assertArrayEquals(DATA, envelopUtil.decodeEnvelop(keys.privateKey, envelop));
        assertThrows(PkiException.class, () -> envelopUtil.decodeEnvelop(other.privateKey, envelop));
        // The recipient is identified by issuer and serial number, and that serial must be the
        // certificate's own.
        IssuerAndSerialNumber recipient = IssuerAndSerialNumber.getInstance(
                envelopUtil.parseEnvelopStructure(envelop).getRecipientInfo().getRecipientIdentifier().getId());
        assertEquals(new X509CertificateHolder(keys.certDer).getSerialNumber(), recipient.getSerialNumber().getValue());
    }

    @Test
    void sm2EnvelopedKeyOpensToTheProtectedKeyPair() throws Exception {
        GaiaTestKeys receiver = GaiaTestKeys.sm2();
        KeyPair protectedPair = GaiaTestKeys.sm2().pair;
        // The protected pair's private key is wrapped under the receiver's public key and
        // unwrapped with the receiver's private key; the private scalar S must survive unchanged.
        byte[] envelopedKey = envelopUtil.sm2EnvelopedKey(receiver.pair.getPublic(), protectedPair.getPrivate());

        KeyPair opened = envelopUtil.decodeSM2EnvelopedKey(envelopedKey, receiver.pair.getPrivate());
        assertEquals(((ECPrivateKey) protectedPair.getPrivate()).getS(), ((ECPrivateKey) opened.getPrivate()).getS());
        assertArrayEquals(receiver.pair.getPublic().getEncoded(), opened.getPublic().getEncoded());
    }

    @Test
    void sm2CipherInGmt0018FormDecrypts() throws Exception {
        GaiaTestKeys keys = GaiaTestKeys.sm2();
        BjcaKey publicKey = KeyPairUtil.certToKey(keys.certDer);
        // The provider's SM2 output is the DER sequence x, y, C3 (hash), C2 (ciphertext), read
        // here by index.
        ASN1Sequence der = ASN1Sequence.getInstance(provider.encrypt(new AlgPolicy("SM2"), publicKey, DATA));
        byte[] c3 = ASN1OctetString.getInstance(der.getObjectAt(2)).getOctets();
        byte[] c2 = ASN1OctetString.getInstance(der.getObjectAt(3)).getOctets();
        // ECCCipher: x and y in 64 bytes each, M (32), L (4), C
        byte[] cipher0018 = Arrays.concatenate(new byte[32], unsigned(der, 0), new byte[32], unsigned(der, 1));
        // Trace: 32+32 bytes for x, 32+32 for y, 32 for M, 4 for L holding 35 (00 00 00 23) and 35
        // for C, 199 bytes in all, since SM2's C2 has the plaintext's length.
        cipher0018 = Arrays.concatenate(cipher0018, c3, BigIntegers.asUnsignedByteArray(4,
                BigInteger.valueOf(c2.length)), c2);

        // Converting back to DER must give bytes the provider decrypts to DATA.
        byte[] converted = Sm2CipherUtil.sm2Cipher0018ToDer(cipher0018).getEncoded();
        assertArrayEquals(DATA, provider.decrypt(new AlgPolicy("SM2"), keys.privateKey, converted));

        // Signing a 32-byte digest yields DER SEQUENCE {r, s}; rebuilding it from 32-byte r and s
        // must reproduce exactly the same bytes, including any leading sign bytes.
        byte[] signature = provider.signHashedData(new AlgPolicy("SM3WithSM2"), new byte[32], keys.privateKey);
        ASN1Sequence rs = ASN1Sequence.getInstance(signature);
        assertArrayEquals(signature, Sm2CipherUtil.sm2SignDataToDer(unsigned(rs, 0), unsigned(rs, 1)));
    }

    @Test
    void caKeyEnvelopsAreSplit() throws Exception {
        GaiaTestKeys keys = GaiaTestKeys.sm2();
        ASN1Sequence der = ASN1Sequence.getInstance(
                provider.encrypt(new AlgPolicy("SM2"), KeyPairUtil.certToKey(keys.certDer), DATA));
        // Marker values whose bytes must come back unchanged from the parser.
        byte[] encPriKey = {1, 2, 3, 4, 5};
        byte[] pubKey = {9, 9};
        // The envelope opens with an 8-byte header whose bytes 0x01 0x02 come back as part 2,
        // followed by encPriKey and pubKey as length-prefixed fields.
        byte[] sm2Envelop = Arrays.concatenate(new byte[]{0, 0, 0, 1, 0x01, 0x02, 0x01, 0x00}, field(encPriKey),
                field(pubKey));
        // Two zero bytes, then x and y of the SM2 ciphertext as 32-byte fields, then C3 and C2,
        // each behind a 2-byte length.
        sm2Envelop = Arrays.concatenate(sm2Envelop, new byte[2], field(unsigned(der, 0)), field(unsigned(der, 1)));
        sm2Envelop = Arrays.concatenate(sm2Envelop, field(ASN1OctetString.getInstance(der.getObjectAt(2)).getOctets()),
                field(ASN1OctetString.getInstance(der.getObjectAt(3)).getOctets()));

        byte[][] sm2Parts = envelopUtil.parseCASm2PriKeyEnvelop(sm2Envelop);
        assertArrayEquals(encPriKey, sm2Parts[0]);
        // Part 1 is the SM2 ciphertext rebuilt in a form the provider decrypts back to DATA.
        assertArrayEquals(DATA, provider.decrypt(new AlgPolicy("SM2"), keys.privateKey, sm2Parts[1]));
        assertArrayEquals(new byte[]{0x01, 0x02}, sm2Parts[2]);

        // 17 bytes: the first little-endian int, 13, equals the count of bytes after it (4 + 3 +
        // 6); the second, 3, is the length of 7,7,7; the last six bytes are the other part, which
        // comes back first.
        byte[] rsaEnvelop = {13, 0, 0, 0, 3, 0, 0, 0, 7, 7, 7, 1, 2, 3, 4, 5, 6};
        byte[][] rsaParts = envelopUtil.parseCARsaPriKeyEnvelop(rsaEnvelop);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, rsaParts[0]);
        assertArrayEquals(new byte[]{7, 7, 7}, rsaParts[1]);
    }

    @Test
    void pemIsDecoded() throws Exception {
        GaiaTestKeys keys = GaiaTestKeys.sm2();
        // The MIME encoder breaks lines every 76 characters, so the decoder must skip line breaks
        // inside the body as well as the armour lines.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(keys.certDer)
                + "\n-----END CERTIFICATE-----\n";
        assertArrayEquals(keys.certDer, FormatUtil.decodeFromPem(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    private static byte[] unsigned(ASN1Sequence seq, int index) {
        // Drops a leading sign byte or left-pads with zeros to exactly 32 bytes, the size of an
        // SM2 coordinate or of r and s.
        return BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(index)).getValue());
    }

    /** 2-byte big-endian length, then the bytes */
    private static byte[] field(byte[] value) {
        // Example: {9, 9} becomes {0, 2, 9, 9}; a length of 65536 or more keeps only its low 16
        // bits.
        return Arrays.concatenate(new byte[]{(byte) (value.length >> 8), (byte) value.length}, value);
    }
}
