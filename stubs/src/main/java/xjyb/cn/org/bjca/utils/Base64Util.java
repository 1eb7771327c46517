// Stand-in for the vendor's Base64 utility, on the relocated BouncyCastle encoder.
package xjyb.cn.org.bjca.utils;

import xjyb.cn.org.bjca.exception.Base64Exception;
import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.org.bjca.util.encoders.Base64;

public class Base64Util extends SuperUtil {

	public Base64Util(String appName) {
		super(appName);
	}

	public String BJS_EncodeBase64(byte[] data) {
		return new String(Base64.encode(data));
	}

	public byte[] BJS_DecodeBase64(String data) throws Base64Exception {
		try {
			return Base64.decode(data);
		} catch (RuntimeException e) {
			throw new Base64Exception("invalid Base64 data: " + e);
		}
	}
}
