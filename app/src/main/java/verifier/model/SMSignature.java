/*
 * Plain mutable holder for the parts of a parsed SM2 signature. Each field has a matching getter
 * and setter with no checks, so callers may fill and read it in any order. The byte arrays are
 * stored and returned as the same references the caller passes, so changing an array after setting
 * it also changes what the getter returns.
 */
package verifier.model;

import java.math.BigInteger;

/**
 * 解析后的SM2签名：签名证书及其公钥、r、s 和签名时间信息的摘要
 */
public class SMSignature {
    /**
     * pKx and pKy each hold one BigInteger and are set independently of the encoded publicKey
     * bytes, so nothing keeps the two forms in step.
     */
    private BigInteger pKx;
    private BigInteger pKy;
    /**
     * The r and s values are kept as BigInteger rather than fixed-width bytes, so any leading zero
     * bytes of the encoded form are not preserved.
     */
    private BigInteger rValue;
    private BigInteger sValue;
    private byte[] publicKey;
    private byte[] serverInfoHash;
    private byte[] certificate;

    public BigInteger getpKx() {
        return pKx;
    }

    public void setpKx(BigInteger pKx) {
        this.pKx = pKx;
    }

    public BigInteger getpKy() {
        return pKy;
    }

    public void setpKy(BigInteger pKy) {
        this.pKy = pKy;
    }

    public BigInteger getrValue() {
        return rValue;
    }

    public void setrValue(BigInteger rValue) {
        this.rValue = rValue;
    }

    public BigInteger getsValue() {
        return sValue;
    }

    public void setsValue(BigInteger sValue) {
        this.sValue = sValue;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] getServerInfoHash() {
        return serverInfoHash;
    }

    public void setServerInfoHash(byte[] serverInfoHash) {
        this.serverInfoHash = serverInfoHash;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }
}
