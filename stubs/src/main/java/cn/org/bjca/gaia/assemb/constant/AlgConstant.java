package cn.org.bjca.gaia.assemb.constant;

import cn.org.bjca.gaia.asn1.ASN1ObjectIdentifier;
import cn.org.bjca.gaia.assemb.exception.PkiException;

/**
 * Stand-in for the vendor's algorithm constants: names and object identifiers of the hash,
 * asymmetric and symmetric algorithms that the toolkit uses, and the PKCS#7 content types
 * (GM/T 0010 for SM2, PKCS#7 for RSA).
 */
public class AlgConstant {

    private static final String[][] ALG_OIDS = {
            {"SM3", "1.2.156.10197.1.401"},
            {"HMac-SM3", "1.2.156.10197.1.401.2"},
            {"SHA1", "1.3.14.3.2.26"},
            {"SHA256", "2.16.840.1.101.3.4.2.1"},
            {"RSA", "1.2.840.113549.1.1.1"},
            {"SM2", "1.2.156.10197.1.301.3"},
            {"SM4/ECB/PKCS7Padding", "1.2.156.10197.1.104.1"},
            {"SM4/CBC/PKCS7Padding", "1.2.156.10197.1.104.2"},
            {"DESede/CBC/PKCS7Padding", "1.2.840.113549.3.7"},
    };

    private static final String[][] SIGN_HASH = {
            {"SM3WithSM2", "SM3"}, {"SHA1WithRSA", "SHA1"}, {"SHA256WithRSA", "SHA256"}};

    public static String convertOidToAlgName(ASN1ObjectIdentifier oid) throws PkiException {
        for (String[] alg : ALG_OIDS) {
            if (alg[1].equals(oid.getId())) {
                return alg[0];
            }
        }
        throw new PkiException("11001001", "不支持的算法标识 " + oid.getId());
    }

    public static ASN1ObjectIdentifier convertAlgNameToOid(String algName) throws PkiException {
        for (String[] alg : ALG_OIDS) {
            if (alg[0].equals(algName)) {
                return new ASN1ObjectIdentifier(alg[1]);
            }
        }
        throw new PkiException("11001001", "不支持的算法类型 " + algName);
    }

    public static ASN1ObjectIdentifier convertAlgNameToEncryptOid(String algName) throws PkiException {
        if (!checkAsymEncDecAlg(algName)) {
            throw new PkiException("11001001", "不支持的算法类型 " + algName);
        }
        return convertAlgNameToOid(algName);
    }

    public static String convertHashAlgToSignAlg(String hashAlg) throws PkiException {
        for (String[] pair : SIGN_HASH) {
            if (pair[1].equals(hashAlg)) {
                return pair[0];
            }
        }
        throw new PkiException("11001001", "不支持的算法类型 " + hashAlg);
    }

    public static String convertSignAlgToHashAlg(String signAlg) throws PkiException {
        for (String[] pair : SIGN_HASH) {
            if (pair[0].equals(signAlg)) {
                return pair[1];
            }
        }
        throw new PkiException("11001001", "不支持的算法类型 " + signAlg);
    }

    /** data: GM/T 0010 for SM2 policies, PKCS#7 otherwise. */
    public static ASN1ObjectIdentifier convertAlgToPkcs7DataOid(String algName) {
        return new ASN1ObjectIdentifier(algName.contains("SM2") ? "1.2.156.10197.6.1.4.2.1" : "1.2.840.113549.1.7.1");
    }

    /** signedData: GM/T 0010 for SM2 policies, PKCS#7 otherwise. */
    public static ASN1ObjectIdentifier convertAlgToSignedDataOid(String algName) {
        return new ASN1ObjectIdentifier(algName.contains("SM2") ? "1.2.156.10197.6.1.4.2.2" : "1.2.840.113549.1.7.2");
    }

    /** envelopedData: GM/T 0010 for SM2 policies, PKCS#7 otherwise. */
    public static ASN1ObjectIdentifier convertAlgToEnvelopedDataOid(String algName) {
        return new ASN1ObjectIdentifier(algName.contains("SM2") ? "1.2.156.10197.6.1.4.2.3" : "1.2.840.113549.1.7.3");
    }

    /** "SM4/CBC/PKCS7Padding" → "SM4" */
    public static String convertSymmAlgToSymmKeyAlg(String symmAlg) {
        int i = symmAlg.indexOf('/');
        return i < 0 ? symmAlg : symmAlg.substring(0, i);
    }

    public static boolean checkEnvelopSymmEncDecAlg(String symmAlg) {
        for (String[] alg : ALG_OIDS) {
            if (alg[0].equals(symmAlg) && symmAlg.contains("/")) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkAsymEncDecAlg(String asymAlg) {
        return "SM2".equals(asymAlg) || "RSA".equals(asymAlg);
    }
}
