package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.asn1.ASN1Object;
import cn.org.bjca.gaia.asn1.ASN1Primitive;
import cn.org.bjca.gaia.assemb.exception.PkiException;

/**
 * Stand-in for the vendor's ASN.1 helper: parses one DER object or fails.
 */
public class ASN1Util {

    public static ASN1Object checkAndGetASN1Object(byte[] data) throws PkiException {
        try {
            ASN1Primitive primitive = ASN1Primitive.fromByteArray(data);
            if (primitive == null) {
                throw new PkiException("11001002", "ASN1格式错误");
            }
            return primitive;
        } catch (Exception e) {
            throw new PkiException("11001002", "ASN1格式错误", e);
        }
    }
}
