package cn.org.bjca.gaia.assemb.param;

/**
 * Stand-in for the vendor's IV parameter of CBC ciphers.
 */
public class IVParam {

    private byte[] iv;

    public IVParam() {
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }
}
