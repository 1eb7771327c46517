package cn.org.bjca.gaia.assemb.base;

import cn.org.bjca.gaia.asn1.DERNull;
import cn.org.bjca.gaia.asn1.pkcs.RSAPublicKey;
import cn.org.bjca.gaia.asn1.x509.AlgorithmIdentifier;
import cn.org.bjca.gaia.asn1.x509.DigestInfo;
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
import cn.org.bjca.gaia.crypto.engines.SM4Engine;
import cn.org.bjca.gaia.crypto.modes.CBCBlockCipher;
import cn.org.bjca.gaia.crypto.paddings.PKCS7Padding;
import cn.org.bjca.gaia.crypto.paddings.PaddedBufferedBlockCipher;
import cn.org.bjca.gaia.crypto.params.KeyParameter;
import cn.org.bjca.gaia.crypto.params.ParametersWithIV;
import cn.org.bjca.gaia.crypto.params.ParametersWithRandom;
import cn.org.bjca.gaia.crypto.params.RSAKeyParameters;
import cn.org.bjca.gaia.crypto.util.PrivateKeyFactory;
import cn.org.bjca.gaia.util.Arrays;
import xjyb.org.bjca.sm2soft.SM2Algorithm;

import java.security.SecureRandom;

/**
 * Stand-in for the vendor's cryptographic provider: a software implementation on BouncyCastle
 * 1.62 (relocated as cn.org.bjca.gaia) of the hash, signature, key generation and cipher calls
 * that the toolkit makes; the SM2 work is handed on to xjyb.org.bjca.sm2soft.SM2Algorithm. SM2
 * signatures are DER SEQUENCE{r, s} over a hash computed beforehand; SM2 ciphertexts are the GM/T 0009 DER SEQUENCE{x, y, hash, cipher}; RSA signatures are PKCS#1
 * v1.5 over the DigestInfo of the hash.
 */
public class GaiaProvider {

    private static final SM2Algorithm SM2 = SM2Algorithm.getInstance();

    private final SecureRandom random = new SecureRandom();

    public byte[] hash(AlgPolicy algPolicy, byte[] data) throws PkiException {
        String alg = algPolicy.getPolicyType();
        Digest digest;
        if ("SM3".equals(alg)) {
            if (algPolicy.getParam() instanceof SM3Param) {
                return SM2.sm3(data, xy(((SM3Param) algPolicy.getParam()).getPubKey()), SM2Algorithm.DEFAULT_ID);
            }
            digest = new SM3Digest();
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
                return SM2.sign(hashedData, privateKey.getKey());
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
                return SM2.verify(hashedData, xy(publicKey.getKey()), signedData);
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
                return forEncryption ? SM2.encrypt(xy(key.getKey()), data) : SM2.decrypt(key.getKey(), data);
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

    /** X||Y of an SM2 public key given as 04||X||Y. */
    private static byte[] xy(byte[] publicKey) {
        return publicKey.length == 65 ? Arrays.copyOfRange(publicKey, 1, 65) : publicKey;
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
