package cn.org.bjca.gaia.assemb.base;

import cn.org.bjca.gaia.asn1.ASN1EncodableVector;
import cn.org.bjca.gaia.asn1.ASN1Integer;
import cn.org.bjca.gaia.asn1.ASN1Sequence;
import cn.org.bjca.gaia.asn1.DERNull;
import cn.org.bjca.gaia.asn1.DEROctetString;
import cn.org.bjca.gaia.asn1.DERSequence;
import cn.org.bjca.gaia.asn1.gm.GMNamedCurves;
import cn.org.bjca.gaia.asn1.pkcs.RSAPublicKey;
import cn.org.bjca.gaia.asn1.x509.AlgorithmIdentifier;
import cn.org.bjca.gaia.asn1.x509.DigestInfo;
import cn.org.bjca.gaia.asn1.x9.X9ECParameters;
import cn.org.bjca.gaia.assemb.constant.AlgConstant;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.assemb.param.AlgPolicy;
import cn.org.bjca.gaia.assemb.param.BjcaKey;
import cn.org.bjca.gaia.assemb.param.IVParam;
import cn.org.bjca.gaia.assemb.param.SM3Param;
import cn.org.bjca.gaia.crypto.AsymmetricBlockCipher;
import cn.org.bjca.gaia.crypto.BlockCipher;
import cn.org.bjca.gaia.crypto.BufferedBlockCipher;
import cn.org.bjca.gaia.crypto.CipherParameters;
import cn.org.bjca.gaia.crypto.Digest;
import cn.org.bjca.gaia.crypto.InvalidCipherTextException;
import cn.org.bjca.gaia.crypto.digests.SHA1Digest;
import cn.org.bjca.gaia.crypto.digests.SHA256Digest;
import cn.org.bjca.gaia.crypto.digests.SM3Digest;
import cn.org.bjca.gaia.crypto.encodings.PKCS1Encoding;
import cn.org.bjca.gaia.crypto.engines.DESedeEngine;
import cn.org.bjca.gaia.crypto.engines.RSABlindedEngine;
import cn.org.bjca.gaia.crypto.engines.SM2Engine;
import cn.org.bjca.gaia.crypto.engines.SM4Engine;
import cn.org.bjca.gaia.crypto.modes.CBCBlockCipher;
import cn.org.bjca.gaia.crypto.paddings.PKCS7Padding;
import cn.org.bjca.gaia.crypto.paddings.PaddedBufferedBlockCipher;
import cn.org.bjca.gaia.crypto.params.ECDomainParameters;
import cn.org.bjca.gaia.crypto.params.ECPrivateKeyParameters;
import cn.org.bjca.gaia.crypto.params.ECPublicKeyParameters;
import cn.org.bjca.gaia.crypto.params.KeyParameter;
import cn.org.bjca.gaia.crypto.params.ParametersWithIV;
import cn.org.bjca.gaia.crypto.params.ParametersWithRandom;
import cn.org.bjca.gaia.crypto.params.RSAKeyParameters;
import cn.org.bjca.gaia.crypto.util.PrivateKeyFactory;
import cn.org.bjca.gaia.math.ec.ECAlgorithms;
import cn.org.bjca.gaia.math.ec.ECPoint;
import cn.org.bjca.gaia.util.Arrays;
import cn.org.bjca.gaia.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Stand-in for the vendor's cryptographic provider: a software implementation on BouncyCastle
 * 1.62 (relocated as cn.org.bjca.gaia) of the hash, signature, key generation and cipher calls
 * that the toolkit makes. SM2 signatures are DER SEQUENCE{r, s} over a hash computed beforehand;
 * SM2 ciphertexts are the GM/T 0009 DER SEQUENCE{x, y, hash, cipher}; RSA signatures are PKCS#1
 * v1.5 over the DigestInfo of the hash.
 */
public class GaiaProvider {

    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(),
            SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());
    private static final byte[] SM2_DEFAULT_ID = "1234567812345678".getBytes();

    private final SecureRandom random = new SecureRandom();

    public byte[] hash(AlgPolicy algPolicy, byte[] data) throws PkiException {
        String alg = algPolicy.getPolicyType();
        Digest digest;
        if ("SM3".equals(alg)) {
            digest = new SM3Digest();
            if (algPolicy.getParam() instanceof SM3Param) {
                byte[] z = sm2Z(((SM3Param) algPolicy.getParam()).getPubKey());
                digest.update(z, 0, z.length);
            }
        } else if ("SHA1".equals(alg)) {
            digest = new SHA1Digest();
        } else if ("SHA256".equals(alg)) {
            digest = new SHA256Digest();
        } else {
            throw new PkiException("11001001", "不支持的摘要算法 " + alg);
        }
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    public byte[] signHashedData(AlgPolicy algPolicy, byte[] hashedData, BjcaKey privateKey) throws PkiException {
        try {
            if ("SM3WithSM2".equals(algPolicy.getPolicyType())) {
                BigInteger n = SM2_DOMAIN.getN();
                BigInteger d = new BigInteger(1, privateKey.getKey());
                BigInteger e = new BigInteger(1, hashedData);
                BigInteger k, r, s;
                do {
                    k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
                    r = e.add(SM2_DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
                    s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
                } while (r.signum() == 0 || r.add(k).equals(n) || s.signum() == 0);
                ASN1EncodableVector v = new ASN1EncodableVector();
                v.add(new ASN1Integer(r));
                v.add(new ASN1Integer(s));
                return new DERSequence(v).getEncoded("DER");
            }
            byte[] digestInfo = rsaDigestInfo(algPolicy, hashedData);
            return rsa(true, PrivateKeyFactory.createKey(privateKey.getKey()), digestInfo);
        } catch (PkiException e) {
            throw e;
        } catch (Exception e) {
            throw new PkiException("11001099", "签名失败", e);
        }
    }

    public boolean verifySignHashedData(AlgPolicy algPolicy, byte[] hashedData, byte[] signedData, BjcaKey publicKey)
            throws PkiException {
        try {
            if ("SM3WithSM2".equals(algPolicy.getPolicyType())) {
                BigInteger n = SM2_DOMAIN.getN();
                ASN1Sequence seq = ASN1Sequence.getInstance(signedData);
                BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
                BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
                if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
                    return false;
                }
                BigInteger t = r.add(s).mod(n);
                if (t.signum() == 0) {
                    return false;
                }
                ECPoint q = SM2_CURVE.getCurve().decodePoint(publicKey.getKey());
                ECPoint p = ECAlgorithms.sumOfTwoMultiplies(SM2_DOMAIN.getG(), s, q, t).normalize();
                return new BigInteger(1, hashedData).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
            }
            byte[] digestInfo = rsaDigestInfo(algPolicy, hashedData);
            try {
                return Arrays.constantTimeAreEqual(digestInfo, rsa(false, rsaPublicKey(publicKey), signedData));
            } catch (InvalidCipherTextException e) {
                return false;
            }
        } catch (PkiException e) {
            throw e;
        } catch (Exception e) {
            throw new PkiException("11001099", "验证签名失败", e);
        }
    }

    public BjcaKey genSymmKey(AlgPolicy algPolicy, int keyLen) {
        byte[] key = new byte[keyLen / 8];
        random.nextBytes(key);
        return new BjcaKey(algPolicy.getPolicyType(), key);
    }

    public byte[] encrypt(AlgPolicy algPolicy, BjcaKey key, byte[] data) throws PkiException {
        return crypt(true, algPolicy, key, data);
    }

    public byte[] decrypt(AlgPolicy algPolicy, BjcaKey key, byte[] data) throws PkiException {
        return crypt(false, algPolicy, key, data);
    }

    private byte[] crypt(boolean forEncryption, AlgPolicy algPolicy, BjcaKey key, byte[] data) throws PkiException {
        String alg = algPolicy.getPolicyType();
        try {
            if ("SM2".equals(alg)) {
                return forEncryption ? sm2Encrypt(key.getKey(), data) : sm2Decrypt(key.getKey(), data);
            }
            if ("RSA".equals(alg)) {
                CipherParameters rsaKey = forEncryption ? rsaPublicKey(key) : PrivateKeyFactory.createKey(key.getKey());
                return rsa(forEncryption, rsaKey, data);
            }
            String[] parts = alg.split("/");
            if (parts.length != 3) {
                throw new PkiException("11001001", "不支持的加密算法 " + alg);
            }
            BlockCipher engine;
            if ("SM4".equals(parts[0])) {
                engine = new SM4Engine();
            } else if ("DESede".equals(parts[0])) {
                engine = new DESedeEngine();
            } else {
                throw new PkiException("11001001", "不支持的加密算法 " + alg);
            }
            CipherParameters params = new KeyParameter(key.getKey());
            if ("CBC".equals(parts[1])) {
                engine = new CBCBlockCipher(engine);
                params = new ParametersWithIV(params, ((IVParam) algPolicy.getParam()).getIv());
            } else if (!"ECB".equals(parts[1])) {
                throw new PkiException("11001001", "不支持的加密算法 " + alg);
            }
            BufferedBlockCipher cipher = "NoPadding".equals(parts[2]) ? new BufferedBlockCipher(engine)
                    : new PaddedBufferedBlockCipher(engine, new PKCS7Padding());
            cipher.init(forEncryption, params);
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int len = cipher.processBytes(data, 0, data.length, out, 0);
            len += cipher.doFinal(out, len);
            return Arrays.copyOf(out, len);
        } catch (PkiException e) {
            throw e;
        } catch (Exception e) {
            throw new PkiException("11001099", (forEncryption ? "加密失败 " : "解密失败 ") + alg, e);
        }
    }

    /** C1||C3||C2 from the engine, returned as DER SEQUENCE{x, y, C3, C2}. */
    private byte[] sm2Encrypt(byte[] publicKey, byte[] data) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        ECPublicKeyParameters pub = new ECPublicKeyParameters(SM2_CURVE.getCurve().decodePoint(publicKey), SM2_DOMAIN);
        engine.init(true, new ParametersWithRandom(pub, random));
        byte[] c = engine.processBlock(data, 0, data.length);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))));
        v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))));
        v.add(new DEROctetString(Arrays.copyOfRange(c, 65, 97)));
        v.add(new DEROctetString(Arrays.copyOfRange(c, 97, c.length)));
        return new DERSequence(v).getEncoded("DER");
    }

    private byte[] sm2Decrypt(byte[] privateKey, byte[] cipher) throws Exception {
        ASN1Sequence seq = ASN1Sequence.getInstance(cipher);
        byte[] c = Arrays.concatenate(new byte[]{0x04},
                BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()),
                BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()));
        c = Arrays.concatenate(c, DEROctetString.getInstance(seq.getObjectAt(2)).getOctets(),
                DEROctetString.getInstance(seq.getObjectAt(3)).getOctets());
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, privateKey), SM2_DOMAIN));
        return engine.processBlock(c, 0, c.length);
    }

    /** Z = SM3(ENTL||ID||a||b||xG||yG||xA||yA) with the default ID. */
    private static byte[] sm2Z(byte[] publicKey) {
        ECPoint q = SM2_CURVE.getCurve().decodePoint(publicKey).normalize();
        ECPoint g = SM2_DOMAIN.getG();
        SM3Digest digest = new SM3Digest();
        int bits = SM2_DEFAULT_ID.length * 8;
        digest.update((byte) (bits >> 8));
        digest.update((byte) bits);
        digest.update(SM2_DEFAULT_ID, 0, SM2_DEFAULT_ID.length);
        byte[][] parts = {SM2_CURVE.getCurve().getA().getEncoded(), SM2_CURVE.getCurve().getB().getEncoded(),
                g.getAffineXCoord().getEncoded(), g.getAffineYCoord().getEncoded(),
                q.getAffineXCoord().getEncoded(), q.getAffineYCoord().getEncoded()};
        for (byte[] part : parts) {
            digest.update(part, 0, part.length);
        }
        byte[] z = new byte[digest.getDigestSize()];
        digest.doFinal(z, 0);
        return z;
    }

    private static byte[] rsaDigestInfo(AlgPolicy signPolicy, byte[] hashedData) throws Exception {
        String hashAlg = AlgConstant.convertSignAlgToHashAlg(signPolicy.getPolicyType());
        AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(AlgConstant.convertAlgNameToOid(hashAlg), DERNull.INSTANCE);
        return new DigestInfo(digestAlg, hashedData).getEncoded("DER");
    }

    private static RSAKeyParameters rsaPublicKey(BjcaKey publicKey) {
        RSAPublicKey key = RSAPublicKey.getInstance(publicKey.getKey());
        return new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent());
    }

    private byte[] rsa(boolean forEncryption, CipherParameters key, byte[] data) throws InvalidCipherTextException {
        AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSABlindedEngine());
        cipher.init(forEncryption, new ParametersWithRandom(key, random));
        return cipher.processBlock(data, 0, data.length);
    }
}
