package cn.org.bjca.gaia.assemb.param;

/**
 * Stand-in for the vendor's key holder: a type and its bytes. Types: "RSA_Private" (PKCS#8),
 * "RSA_Public" (PKCS#1 RSAPublicKey), "SM2_Private" (raw d), "SM2_Public" (04||X||Y), and the
 * symmetric algorithm names ("SM4", "DESede") for raw symmetric keys.
 */
public class BjcaKey {

    private final String keyType;
    private final byte[] key;

    public BjcaKey(String keyType, byte[] key) {
        this.keyType = keyType;
        this.key = key;
    }

    public String getKeyType() {
        return keyType;
    }

    public byte[] getKey() {
        return key;
    }
}
