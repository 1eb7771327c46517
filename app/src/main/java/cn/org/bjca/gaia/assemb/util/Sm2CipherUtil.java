/*
 * Converts SM2 results from raw byte layouts into ASN.1 DER structures: a fixed-offset ciphertext
 * becomes a sequence of two integers and two octet strings, and separate r and s signature values
 * become a DER-encoded sequence of two integers.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.ASN1Encodable;
import cn.org.bjca.gaia.asn1.ASN1EncodableVector;
import cn.org.bjca.gaia.asn1.ASN1Integer;
import cn.org.bjca.gaia.asn1.DEROctetString;
import cn.org.bjca.gaia.asn1.DERSequence;
import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.util.Arrays;

import java.io.IOException;
import java.math.BigInteger;

/**
 * @Description: sm2密文工具类 用于密文数据切割成对象
 */
public class Sm2CipherUtil {
    /**
     * 序列化sm2密文(0018模式)
     * @param cipherText0018 密文
     * @return DERSequence 序列化后的sm2密文
     */
    public static DERSequence sm2Cipher0018ToDer(byte[] cipherText0018) {
        // Each coordinate is the low 32 bytes of a 64-byte field: x from 32 to 63, y from 96 to
        // 127.
        byte[] c1x = Arrays.copyOfRange(cipherText0018, 32, 64);
        byte[] c1y = Arrays.copyOfRange(cipherText0018, 96, 128);
        // Bytes 160 to 163 are skipped, and everything from 164 to the end is the payload, so its
        // length follows the input length.
        byte[] c2 = Arrays.copyOfRange(cipherText0018, 164, cipherText0018.length);
        byte[] c3 = Arrays.copyOfRange(cipherText0018, 128, 160);
        // Signum 1 reads the coordinates as unsigned, so a first byte of 0x80 or more still gives
        // a positive INTEGER; the element order is x, y, C3, C2.
        ASN1Encodable[] arr = { new ASN1Integer(new BigInteger(1, c1x)), new ASN1Integer(new BigInteger(1, c1y)),
                new DEROctetString(c3), new DEROctetString(c2) };
        return new DERSequence(arr);
    }

    /**
     * SM2签名结果r,s序列化
     * @param r 签名值r
     * @param s 签名值s
     * @return byte[] DER编码的签名值
     * @throws PkiException
     */
    public static byte[] sm2SignDataToDer(byte[] r, byte[] s) throws PkiException {
        try {
            BigInteger sBigInteger = ByteArrayUtil.byteArray2BigInteger(s);
            BigInteger rBigInteger = ByteArrayUtil.byteArray2BigInteger(r);

            ASN1EncodableVector signedData = new ASN1EncodableVector();

            // r is added before s, and the sequence keeps that order.
            signedData.add(new ASN1Integer(rBigInteger));
            signedData.add(new ASN1Integer(sBigInteger));

            DERSequence signedDataSequence = new DERSequence(signedData);
            byte[] derSignedData = signedDataSequence.getEncoded("DER");
            return derSignedData;
        } catch (IOException e) {
            throw new PkiException("11007012", "SM2签名构造失败");
        }
    }
}
