/*
 * Extracts the binary body of the first PEM block in the given bytes, reporting any failure as a
 * generic processing error.
 */
package cn.org.bjca.gaia.assemb.util;

import cn.org.bjca.gaia.assemb.exception.PkiException;
import cn.org.bjca.gaia.util.io.pem.PemObject;
import cn.org.bjca.gaia.util.io.pem.PemReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 * (FormatUtil 格式转化工具类)
 */
public class FormatUtil {


    /**
     * pem格式解析
     *
     * @param in pem数据
     */
    public static byte[] decodeFromPem(byte[] in) throws PkiException {
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(in);
            // The bytes are decoded as text using the platform default charset.
            InputStreamReader inputStreamReader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            PemReader pemReader = new PemReader(bufferedReader);
            PemObject pemObject = pemReader.readPemObject();
            return pemObject.getContent();
        } catch (Exception e) {
            // The original exception is not attached as a cause, so callers see only the generic
            // code.
            throw new PkiException("11001099", "数据处理失败");
        }
    }
}
