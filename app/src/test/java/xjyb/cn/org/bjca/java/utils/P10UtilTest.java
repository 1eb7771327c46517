/*
 * Builds PKCS#10 requests with P10Util, for SM2 keys from WrapCard and for JDK RSA keys. Each
 * request must verify and yield its public key, and damaged or truncated requests must fail.
 */
package xjyb.cn.org.bjca.java.utils;

import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.Test;
import xjyb.com.sansec.device.local.WrapCard;
import xjyb.org.bjca.jce.valuebean.DeviceKeyPair;

import java.security.KeyPair;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class P10UtilTest {

    private final P10Util p10 = new P10Util("test");

    @Test
    void sm2RequestsVerifyAndYieldTheirKeyAndADamagedOneFails() throws Exception {
        DeviceKeyPair keys = new WrapCard().genSm2Keypair();
        byte[] request = Base64.getDecoder().decode(p10.p10GeneratorString_sm2("c=cn,cn=testuser", keys));
        assertTrue(p10.verifyP10_sm2(request));
        byte[] point = p10.getP10PublicKey(request);
        // The SM2 key comes back as an uncompressed point: 0x04, then 32 bytes of X and 32 of Y.
        assertEquals(4, point[0]);
        // Bytes 1 to 64 must equal the device key, so genSm2Keypair's public key is X followed by
        // Y.
        assertArrayEquals(keys.getPublicKey(), java.util.Arrays.copyOfRange(point, 1, 65));

        byte[] damaged = request.clone();
        // ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset of "testuser" in
        // the subject; flipping its low bit changes the signed content.
        damaged[new String(request, "ISO-8859-1").indexOf("testuser")] ^= 1;
        assertFalse(p10.verifyP10_sm2(damaged));
        // The second form must verify too, with a Chinese CN and the reverse RDN order.
        assertTrue(p10.verifyP10_sm2(Base64.getDecoder().decode(p10.p10GeneratorString_sm2ForJit("cn=测试,c=cn", keys))));
    }

    @Test
    void rsaRequestsVerifyAndYieldTheirKey() throws Exception {
        KeyPair keys = RsaUtilTest.rsaKeys();
        // The RSA request is returned as DER bytes, while the other generators return Base64 text.
        byte[] request = p10.p10GeneratorByte("c=cn,o=bjca,cn=testuser", keys.getPublic(), keys.getPrivate());
        assertEquals(keys.getPublic(), p10.getRsaPublicKeyFromP10(request));
        assertTrue(new PKCS10CertificationRequest(request)
                .isSignatureValid(new JcaContentVerifierProviderBuilder().build(keys.getPublic())));
        byte[] jit = Base64.getDecoder().decode(p10.p10GeneratorStringForJit("c=cn,cn=testuser", keys.getPublic(),
                keys.getPrivate()));
        PKCS10CertificationRequest jitRequest = new PKCS10CertificationRequest(jit);
        assertTrue(jitRequest.isSignatureValid(new JcaContentVerifierProviderBuilder().build(keys.getPublic())));
        // The subject prints as "CN=testuser,C=cn" although "c=cn,cn=testuser" was given, so this
        // generator encodes the RDNs in reverse of the input order.
        assertEquals("CN=testuser,C=cn", jitRequest.getSubject().toString());
        // A request cut to its first 40 bytes must make key extraction throw.
        assertThrows(Exception.class, () -> p10.getRsaPublicKeyFromP10(java.util.Arrays.copyOf(request, 40)));
    }
}
