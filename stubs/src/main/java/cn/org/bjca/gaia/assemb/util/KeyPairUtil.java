package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.pkcs.PKCSObjectIdentifiers;
import cn.org.bjca.gaia.asn1.pkcs.RSAPublicKey;
import cn.org.bjca.gaia.asn1.x509.SubjectPublicKeyInfo;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.jce.ECNamedCurveTable;
import cn.org.bjca.gaia.jce.provider.BouncyCastleProvider;
import cn.org.bjca.gaia.jce.spec.ECNamedCurveParameterSpec;
import cn.org.bjca.gaia.jce.spec.ECPrivateKeySpec;
import cn.org.bjca.gaia.jce.spec.ECPublicKeySpec;
import cn.org.bjca.gaia.util.BigIntegers;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Stand-in for the vendor's key conversion helper: BjcaKey forms (see BjcaKey) to and from JCA
 * keys. SM2 keys are made on the relocated BouncyCastle 1.62 provider (not registered).
 */
public class KeyPairUtil {

    private static final Provider BC = new BouncyCastleProvider();
    private static final ECNamedCurveParameterSpec SM2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    public static Key convertKey(BjcaKey bjcaKey) throws PkiException {
        return convertPrivateKey(bjcaKey);
    }

    public static PrivateKey convertPrivateKey(BjcaKey bjcaKey) throws PkiException {
        try {
            if ("RSA_Private".equals(bjcaKey.getKeyType())) {
                return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bjcaKey.getKey()));
            }
            if ("SM2_Private".equals(bjcaKey.getKeyType())) {
                return KeyFactory.getInstance("EC", BC).generatePrivate(
                        new ECPrivateKeySpec(new BigInteger(1, bjcaKey.getKey()), SM2));
            }
        } catch (Exception e) {
            throw new PkiException("11001004", "密钥转换失败", e);
        }
        throw new PkiException("11001004", "密钥转换失败 不支持的密钥类型 " + bjcaKey.getKeyType());
    }

    public static PublicKey convertPublicKey(BjcaKey bjcaKey) throws PkiException {
        try {
            if ("RSA_Public".equals(bjcaKey.getKeyType())) {
                RSAPublicKey key = RSAPublicKey.getInstance(bjcaKey.getKey());
                return KeyFactory.getInstance("RSA").generatePublic(
                        new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));
            }
            if ("SM2_Public".equals(bjcaKey.getKeyType())) {
                return KeyFactory.getInstance("EC", BC).generatePublic(
                        new ECPublicKeySpec(SM2.getCurve().decodePoint(bjcaKey.getKey()), SM2));
            }
        } catch (Exception e) {
            throw new PkiException("11001004", "密钥转换失败", e);
        }
        throw new PkiException("11001004", "密钥转换失败 不支持的密钥类型 " + bjcaKey.getKeyType());
    }

    /** The private value d of an SM2 key, as 32 bytes. */
    public static BjcaKey convertSm2Prikey(PrivateKey privateKey) {
        return new BjcaKey("SM2_Private", BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) privateKey).getS()));
    }

    public static BjcaKey certToKey(byte[] cert) throws PkiException {
        return toKey(CertificateUtil.convertToCertificate(cert).getSubjectPublicKeyInfo());
    }

    public static BjcaKey subjectPubKeyInfo2Key(byte[] subjectPublicKeyInfo) throws PkiException {
        return toKey(SubjectPublicKeyInfo.getInstance(ASN1Util.checkAndGetASN1Object(subjectPublicKeyInfo)));
    }

    private static BjcaKey toKey(SubjectPublicKeyInfo info) {
        boolean rsa = PKCSObjectIdentifiers.rsaEncryption.equals(info.getAlgorithm().getAlgorithm());
        return new BjcaKey(rsa ? "RSA_Public" : "SM2_Public", info.getPublicKeyData().getBytes());
    }
}
