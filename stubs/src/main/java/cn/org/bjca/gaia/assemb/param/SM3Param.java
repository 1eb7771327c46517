package cn.org.bjca.gaia.assemb.param;

/**
 * Stand-in for the vendor's SM3 parameter: the signer's SM2 public key (04||X||Y), so that the
 * hash is SM3(Z||M) with the default user ID.
 */
public class SM3Param {

    private final byte[] pubKey;

    public SM3Param(byte[] pubKey) {
        this.pubKey = pubKey;
    }

    public byte[] getPubKey() {
        return pubKey;
    }
}
