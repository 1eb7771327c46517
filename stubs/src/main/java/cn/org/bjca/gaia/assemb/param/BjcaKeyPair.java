package cn.org.bjca.gaia.assemb.param;

/**
 * Stand-in for the vendor's key pair holder.
 */
public class BjcaKeyPair {

    private final BjcaKey publicKey;
    private final BjcaKey privateKey;

    public BjcaKeyPair(BjcaKey publicKey, BjcaKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public BjcaKey getPublicKey() {
        return publicKey;
    }

    public BjcaKey getPrivateKey() {
        return privateKey;
    }
}
