/*
 * Helpers for SM2/SM3 signature checking on voucher data. SM2SignatureASN1Parser walks a decoded
 * ASN.1 signature structure to pull out the signer's certificate, the public key coordinates, a
 * hash of one signed block, and the r and s values. SM3digest then prefixes a message with a Z
 * value built from a fixed ID, the curve parameters and that public key, and verify checks r and s
 * against the resulting digest. All curve parameters come from the shared SM2.Instance().
 */
package verifier.util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.math.ec.ECPoint;

import verifier.model.SMSignature;

public class SMUtil {

    /**
     * Writes each byte as exactly two lowercase hex digits, because Formatter uses the byte's own
     * width, so (byte)0xAB gives "ab", not a sign-extended int; callers compare this text with
     * case-sensitive equals, so the case matters.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Debug dump to standard output: the label, then every byte as two hex digits followed by a
     * space, then a line break.
     */
    public static void printInfo(String remark, byte[] bytes) {
        System.out.println(remark + ":");
        for (byte b : bytes) System.out.format("%02x ", b);
        System.out.println();
    }

    //调取Java外接包，得到国密SM3哈希值
    public static byte[] sm3Digest(byte[] dataBytes) throws GeneralSecurityException {
        // Looks up SM3 from the JCA provider registered under the name "BC"; if that provider has
        // not been added, getInstance throws NoSuchProviderException, which surfaces as the
        // declared GeneralSecurityException.
        MessageDigest digest = MessageDigest.getInstance("SM3", "BC");
        return digest.digest(dataBytes);
    }

    /**
     * Computes SM3(Z || msg), where Z is itself an SM3 hash over the ID length, the ID, the curve
     * parameters and the 64-byte public key X||Y; the result is the value e that verify checks
     * against.
     */
    public static byte[] SM3digest(byte[] msg, byte[] sm2publickey) {
        // The user ID is fixed, so a signature made with any other ID will not verify here.
        String ID = "1234567812345678";
        int ENTL = ID.getBytes().length * 8;
        /*
         *Z = H256 {ENTLA||IDA||a||b||xG||yG||xA||yA}
         *由ID计算Z值
         */
        byte[] targets = new byte[4];
        // ENTL is the ID length in bits: 16 bytes × 8 = 128, so targets becomes 00 00 00 80; only
        // its last two bytes are copied into bZ.
        targets[0] = (byte) (ENTL >>> 24);
        targets[1] = (byte) (ENTL >> 16 & 0xff);
        targets[2] = (byte) (ENTL >> 8 & 0xff);
        targets[3] = (byte) (ENTL & 0xff);
        // Z input size is 2 length bytes + 16 ID bytes + six 32-byte fields (a, b, Gx, Gy, and the
        // 64-byte key counted as two) = 210, with a at offset 18, b at 50, Gx at 82, Gy at 114 and
        // the key at 146.
        int bzlen = 2 + ID.getBytes().length + (32 * 6);
        byte[] bZ = new byte[bzlen];
        System.arraycopy(targets, 2, bZ, 0, 2);
        System.arraycopy(ID.getBytes(), 0, bZ, 2, ID.getBytes().length);
        // Copies starting at index 1 drop the first byte of toByteArray, which for a positive
        // value with its top bit set is an added 0x00 sign byte; copies starting at index 0 rely
        // on that array being exactly 32 bytes, otherwise the wrong slice is taken or arraycopy
        // throws.
        System.arraycopy(SM2.Instance().ecc_a.toByteArray(), 1, bZ, 2 + ID.getBytes().length, 32);
        System.arraycopy(SM2.Instance().ecc_b.toByteArray(), 0, bZ, 2 + ID.getBytes().length + 32, 32);
        System.arraycopy(SM2.Instance().ecc_gx.toByteArray(), 0, bZ, 2 + ID.getBytes().length + 64, 32);
        System.arraycopy(SM2.Instance().ecc_gy.toByteArray(), 1, bZ, 2 + ID.getBytes().length + 96, 32);
        // sm2publickey must hold at least 64 bytes laid out as X then Y, as produced by
        // SM2SignatureASN1Parser.
        System.arraycopy(sm2publickey, 0, bZ, 2 + ID.getBytes().length + 128, 64);
        SM3Digest sm3step1 = new SM3Digest();
        sm3step1.update(bZ, 0, bZ.length);
        byte[] z = new byte[32];
        sm3step1.doFinal(z, 0);

        // Second pass: a fresh digest over Z followed by the message, so the key and ID are bound
        // into the hashed value.
        SM3Digest sm3step2 = new SM3Digest();
        sm3step2.update(z, 0, z.length);
        sm3step2.update(msg, 0, msg.length);
        byte[] md = new byte[32];
        sm3step2.doFinal(md, 0);
        return md;
    }


    /**
     * 取出签名时间
     */
    public static String UTCTimeASNQParser(String signature) throws ParseException {
        //将电子凭证中的签名xml转为二进制，便于对ASN.1结构的解析
        byte[] asn1Signature = Arithmetic.decodeForByte(signature);
        ASN1Sequence seq = null;
        try {
            seq = (ASN1Sequence) ASN1Sequence.fromByteArray(asn1Signature);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Element 1 of the outer sequence is a tagged object wrapping the signed sequence, whose
        // element 4 is a sequence holding a UTCTime at index 2; any other layout fails with a
        // runtime cast or index exception.
        ASN1TaggedObject asnObj = (ASN1TaggedObject) seq.getObjectAt(1);
        ASN1Sequence Seq2 = (ASN1Sequence) asnObj.getObject();
        ASN1Sequence asnObj4 = (ASN1Sequence) Seq2.getObjectAt(4);
        ASN1UTCTime asnObj42 = (ASN1UTCTime) asnObj4.getObjectAt(2);
        // SimpleDateFormat uses the JVM default time zone, so the same UTCTime prints differently
        // on hosts with different zone settings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(asnObj42.getDate());
    }


    /**
     * 解析电子凭证签名
     */
    public static SMSignature SM2SignatureASN1Parser(String signature) throws IOException {
        SMSignature smSignature = new SMSignature();
        //将电子凭证中的签名xml转为二进制，便于对ASN.1结构的解析
        byte[] asn1Signature = Arithmetic.decodeForByte(signature);
        ASN1Sequence seq = null;
        try {
            seq = (ASN1Sequence) ASN1Sequence.fromByteArray(asn1Signature);
        } catch (IOException e) {
            // A parse failure is logged with code EVS003 and rethrown as EVoucherException, which
            // is unchecked since the method does not declare it.
            System.out.println(ExceptionConstant.EVS003 + ", 解析签名结果ASN.1结构体失败！");
            e.printStackTrace();
            throw new EVoucherException(ExceptionConstant.EVS003 + ", 解析签名结果ASN.1结构体失败！", e);
        }
        //获取P7集合
        ASN1TaggedObject asnObj = (ASN1TaggedObject) seq.getObjectAt(1);
        //获取签名完整序列集合
        ASN1Sequence Seq2 = (ASN1Sequence) asnObj.getObject();
        // Element 1 of the signed sequence is another tagged wrapper; its content dlSeq is the
        // whole certificate, whose encoding is kept for the trust check in PDFVerify.
        ASN1TaggedObject asnObj1 = (ASN1TaggedObject) Seq2.getObjectAt(1);
        ASN1Sequence dlSeq = (ASN1Sequence) asnObj1.getObject();
        //签名完成集合中的证书信息序列
        ASN1Sequence dlSeqA = (ASN1Sequence) dlSeq.getObjectAt(0);
        //公钥信息序列
        ASN1Sequence dlSeqB = (ASN1Sequence) dlSeqA.getObjectAt(6);
        // Index 6 of the certificate's first inner sequence is read as the public key info, and
        // its element 1 as the key bit string.
        DERBitString publicKeyBitStr = (DERBitString) dlSeqB.getObjectAt(1);
        byte[] pubKey = new byte[64];
        byte[] pubKeyX = new byte[32];
        byte[] pubKeyY = new byte[32];
        // Skips the first byte of the bit string's contents and takes the next 64 bytes as X
        // (first 32) then Y (last 32); a shorter key makes arraycopy throw.
        System.arraycopy(publicKeyBitStr.getBytes(), 1, pubKey, 0, 64);
        System.arraycopy(pubKey, 0, pubKeyX, 0, 32);
        System.arraycopy(pubKey, 32, pubKeyY, 0, 32);
        String strcertPKX = SMUtil.bytesToHex(pubKeyX);
        String strcertPKY = SMUtil.bytesToHex(pubKeyY);
        // Going through hex makes both coordinates non-negative BigIntegers whatever the top bit
        // is, the same as new BigInteger(1, bytes).
        BigInteger pKx = new BigInteger(strcertPKX, 16);
        BigInteger pKy = new BigInteger(strcertPKY, 16);
        smSignature.setpKx(pKx);
        smSignature.setpKy(pKy);
        smSignature.setPublicKey(pubKey);
        smSignature.setCertificate(dlSeq.getEncoded());
        //签名时间
        ASN1Sequence dlSeq1 = (ASN1Sequence) Seq2.getObjectAt(4);
        byte[] serverInfoHash = null;
        try {
            // The DER encoding of element 4 is hashed as a whole, and this 32-byte hash becomes
            // the second half of the message that PDFVerify.verify rebuilds.
            serverInfoHash = SMUtil.sm3Digest(dlSeq1.getEncoded());
        } catch (GeneralSecurityException e) {
            System.out.println(ExceptionConstant.EVS004 + ", SM3国密算法计算摘要失败");
            e.printStackTrace();
            throw new EVoucherException(ExceptionConstant.EVS004 + ", SM3国密算法计算摘要失败", e);
        }
        smSignature.setServerInfoHash(serverInfoHash);
        //签名值序列
        ASN1Sequence dlSeq2 = (ASN1Sequence) Seq2.getObjectAt(5);

        // Element 5 is the signature value sequence, read as INTEGER r then INTEGER s.
        ASN1Integer r = (ASN1Integer) dlSeq2.getObjectAt(0);
        ASN1Integer s = (ASN1Integer) dlSeq2.getObjectAt(1);
        BigInteger rValue = r.getValue();
        BigInteger sValue = s.getValue();

        smSignature.setrValue(rValue);
        smSignature.setsValue(sValue);
        return smSignature;
    }


    /**
     * 调用SM2国密算法 验签方法
     */
    public static long verify(byte[] md, BigInteger pKx, BigInteger pKy, BigInteger rValue, BigInteger sValue) {
        // Returns 0 when the signature matches, -1 when it does not, -2 if no key point is
        // obtained, and -3 when (r + s) mod n is zero.
        ECPoint fp = SM2.Instance().ecc_curve.createPoint(pKx, pKy);
        if (fp == null) return -2;
        SM2 sm2ecp = SM2.Instance();
        // md is read as an unsigned big-endian integer, so a leading byte of 0x80 or higher does
        // not make e negative.
        BigInteger e = new BigInteger(1, md);
        BigInteger t = rValue.add(sValue).mod(sm2ecp.ecc_n);

        // With t = 0 the point sG + tP collapses to sG and the public key drops out of the check,
        // so the signature is rejected.
        if (t.equals(BigInteger.ZERO)) return -3;

        ECPoint x1y1 = sm2ecp.ecc_point_g.multiply(sValue);
        // Points are normalised to affine form; for the final sum this matters, because getXCoord
        // on a non-normalised point may return a projective coordinate rather than x.
        if (!x1y1.isNormalized())
            x1y1 = x1y1.normalize();

        ECPoint x2y2 = fp.multiply(t);
        if (!x2y2.isNormalized())
            x2y2 = x2y2.normalize();

        ECPoint x3y3 = x1y1.add(x2y2);
        if (!x3y3.isNormalized())
            x3y3 = x3y3.normalize();

        // R = (e + x1) mod n, and the signature holds only if this equals the supplied r; with
        // small numbers n = 11, e = 7, x1 = 9 gives R = 16 mod 11 = 5, so r must be 5.
        BigInteger R = e.add(x3y3.getXCoord().toBigInteger()).mod(sm2ecp.ecc_n);

        if (rValue.equals(R)) return 0;
        else return -1;
    }
}
