/*
 * Signs DATA as PKCS#7 with Pkcs7Util for one RSA and one SM2 key. The signatures come in
 * attached, detached and digest forms, and in forms assembled from a raw signature the provider
 * makes separately. Verification returns the signer's certificate DER on success and null when the
 * data or digest differs; CHANGED differs from DATA in one letter. keys() supplies fresh keys each
 * time a test method is parameterized.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.assemb.base.GaiaProvider;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class Pkcs7UtilTest {

    private static final byte[] DATA = "待签名的原文 data".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CHANGED = "待签名的原文 date".getBytes(StandardCharsets.UTF_8);

    private final GaiaProvider provider = new GaiaProvider();
    private final Pkcs7Util pkcs7Util = new Pkcs7Util(provider);

    static List<GaiaTestKeys> keys() throws Exception {
        return List.of(GaiaTestKeys.rsa(), GaiaTestKeys.sm2());
    }

    @ParameterizedTest
    @MethodSource("keys")
    void signatureVerifiesAndFailsOnChangedData(GaiaTestKeys keys) throws Exception {
        AlgPolicy policy = new AlgPolicy(keys.signAlg);
        byte[] attached = pkcs7Util.pkcs7Sign(policy, keys.privateKey, keys.cert, DATA, true);
        // With attached content, null data verifies the embedded content; passing DATA must give
        // the same result.
        assertArrayEquals(keys.certDer, pkcs7Util.verifyPkcs7Sign(attached, null));
        assertArrayEquals(keys.certDer, pkcs7Util.verifyPkcs7Sign(attached, DATA));
        assertNull(pkcs7Util.verifyPkcs7Sign(attached, CHANGED));
        assertArrayEquals(DATA, pkcs7Util.parseP7Structure(attached).getContent());
        assertArrayEquals(keys.certDer, pkcs7Util.parseP7Structure(attached).getCertificates()[0].getEncoded());

        // false leaves the content out, so verification needs DATA from the caller.
        byte[] detached = pkcs7Util.pkcs7Sign(policy, keys.privateKey, keys.cert, DATA, false);
        assertArrayEquals(keys.certDer, pkcs7Util.verifyPkcs7Sign(detached, DATA));
        assertNull(pkcs7Util.verifyPkcs7Sign(detached, CHANGED));

        // The raw signature is over the hash from hashPolicy, SM3 with Z for SM2; assembPkcs7Sign
        // wraps it with the certificate into the detached form.
        byte[] p1 = provider.signHashedData(policy, provider.hash(keys.hashPolicy(), DATA), keys.privateKey);
        byte[] assembled = pkcs7Util.assembPkcs7Sign(policy, p1, keys.cert, DATA, false);
        assertArrayEquals(keys.certDer, pkcs7Util.verifyPkcs7Sign(assembled, DATA));
    }

    @ParameterizedTest
    @MethodSource("keys")
    void digestSignatureVerifies(GaiaTestKeys keys) throws Exception {
        AlgPolicy policy = new AlgPolicy(keys.signAlg);
        byte[] hash = provider.hash(keys.hashPolicy(), DATA);
        // Signs a precomputed hash; true is the withAttributes variant and false the plain one,
        // and both verify against the same hash.
        byte[] withAttributes = pkcs7Util.pkcs7SignDigest(policy, keys.privateKey, keys.cert, hash, true);
        assertArrayEquals(keys.certDer, pkcs7Util.verifyPkcs7SignDigest(withAttributes, hash));
        assertNull(pkcs7Util.verifyPkcs7SignDigest(withAttributes, provider.hash(keys.hashPolicy(), CHANGED)));

        byte[] plain = pkcs7Util.pkcs7SignDigest(policy, keys.privateKey, keys.cert, hash, false);
        assertArrayEquals(keys.certDer, pkcs7Util.verifyPkcs7SignDigest(plain, hash));

        // assembPlainText builds from the hash the bytes the signature must cover; the raw
        // signature is over the hash of those bytes, and assembPkcs7SignDigest gets the same
        // bytes, so verification against the original hash succeeds.
        byte[] plainText = pkcs7Util.assembPlainText(policy, hash);
        byte[] p1 = provider.signHashedData(policy, provider.hash(keys.hashPolicy(), plainText), keys.privateKey);
        byte[] assembled = pkcs7Util.assembPkcs7SignDigest(policy, keys.cert, p1, plainText, true);
        assertArrayEquals(keys.certDer, pkcs7Util.verifyPkcs7SignDigest(assembled, hash));
    }
}
