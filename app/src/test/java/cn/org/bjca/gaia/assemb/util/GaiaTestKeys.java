/*
 * Builds one fresh RSA-2048 or SM2 key pair per call through a shared BouncyCastle provider and
 * self-signs a one-day certificate for it. The same material is kept in the forms the Gaia
 * utilities take: the certificate as DER and as Base64, the private key as a BjcaKey, and the
 * signature algorithm under its Gaia name. The EnvelopUtil, JksUtil, Pkcs12Util and Pkcs7Util
 * tests get their keys through rsa() and sm2().
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.assemb.cert.BjcaCert;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.assemb.param.SM3Param;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

/** An RSA or SM2 key pair with a self-signed certificate, made by BouncyCastle 1.70. */
final class GaiaTestKeys {

    /**
     * One provider instance, which Pkcs12UtilTest also uses to build a PKCS12 store directly.
     */
    static final Provider BC = new BouncyCastleProvider();

    final boolean sm2;
    final KeyPair pair;
    final byte[] certDer;
    final String cert;
    final BjcaKey privateKey;
    final String signAlg;

    private GaiaTestKeys(boolean sm2) throws Exception {
        this.sm2 = sm2;
        // SM2 keys are EC keys on the sm2p256v1 curve.
        KeyPairGenerator generator = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", BC);
        if (sm2) {
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        } else {
            generator.initialize(2048);
        }
        pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=gaia " + (sm2 ? "sm2" : "rsa"));
        // Subject equals issuer, so the certificate is self-signed; the serial comes from
        // System.nanoTime, so separately made certificates get different serials in practice;
        // validity runs from now for 86400000 ms, one day.
        certDer = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()), new Date(),
                new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder(sm2 ? "SM3withSM2" : "SHA256withRSA").setProvider(BC)
                        .build(pair.getPrivate())).getEncoded();
        cert = Base64.getEncoder().encodeToString(certDer);
        // SM2 keys go through KeyPairUtil.convertSm2Prikey; RSA keys are wrapped under type
        // RSA_Private as their encoded form, which for a JCA RSA private key is PKCS#8.
        privateKey = sm2 ? KeyPairUtil.convertSm2Prikey(pair.getPrivate())
                : new BjcaKey("RSA_Private", pair.getPrivate().getEncoded());
        // Spelled with a capital W, as the Gaia AlgPolicy names are, unlike the JCA names used
        // above.
        signAlg = sm2 ? "SM3WithSM2" : "SHA256WithRSA";
    }

    static GaiaTestKeys rsa() throws Exception {
        return new GaiaTestKeys(false);
    }

    static GaiaTestKeys sm2() throws Exception {
        return new GaiaTestKeys(true);
    }

    /** The hash that the signature of signAlg is computed over (SM3 with Z for SM2). */
    AlgPolicy hashPolicy() throws Exception {
        return sm2 ? new AlgPolicy("SM3", new SM3Param(new BjcaCert(certDer).getPublicKeyData()))
                : new AlgPolicy("SHA256");
    }

    @Override
    public String toString() {
        // Gives parameterized tests readable display names.
        return sm2 ? "SM2" : "RSA";
    }
}
