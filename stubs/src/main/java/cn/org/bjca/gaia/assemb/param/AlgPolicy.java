package cn.org.bjca.gaia.assemb.param;

/**
 * Stand-in for the vendor's algorithm description: an algorithm name ("SM3", "SHA256",
 * "SM3WithSM2", "SHA1WithRSA", "SM2", "RSA", "SM4/CBC/PKCS7Padding", ...) and its parameter
 * (SM3Param, IVParam, SymmCipherParam or none).
 */
public class AlgPolicy {

    private final String policyType;
    private Object param;

    public AlgPolicy(String policyType) {
        this.policyType = policyType;
    }

    public AlgPolicy(String policyType, Object param) {
        this.policyType = policyType;
        this.param = param;
    }

    public String getPolicyType() {
        return policyType;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }
}
