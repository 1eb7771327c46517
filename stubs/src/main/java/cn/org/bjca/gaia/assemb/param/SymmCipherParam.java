package cn.org.bjca.gaia.assemb.param;

/**
 * Stand-in for the vendor's symmetric cipher parameter of envelopes: the IV and the length in
 * bits of the generated key. Software key generation takes no further parameter, so
 * getGenKeyParam() answers null.
 */
public class SymmCipherParam {

    private final IVParam ivParam;
    private final int keyLen;

    public SymmCipherParam(IVParam ivParam, int keyLen) {
        this.ivParam = ivParam;
        this.keyLen = keyLen;
    }

    public Object getGenKeyParam() {
        return null;
    }

    public int getKeyLen() {
        return keyLen;
    }

    public IVParam getIvParam() {
        return ivParam;
    }
}
