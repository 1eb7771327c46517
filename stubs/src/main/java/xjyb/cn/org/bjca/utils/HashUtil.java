// Stand-in for the vendor's hash utility. Each application's hash algorithm comes from the settings file
// xjyb-hash.properties on the class path: lines "<application name>=SHA1" or "=SHA256"; unlisted: SHA1.
package xjyb.cn.org.bjca.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

import xjyb.cn.org.bjca.exception.HashException;
import xjyb.cn.org.bjca.framework.SuperUtil;

public class HashUtil extends SuperUtil {

	private static final Properties SETTINGS = new Properties();

	static {
		try (InputStream in = HashUtil.class.getResourceAsStream("/xjyb-hash.properties")) {
			if (in != null) {
				SETTINGS.load(in);
			}
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public HashUtil(String appName) {
		super(appName);
	}

	/** @return "SHA1" or "SHA256", as set for the application */
	public static String getHashAlg(String appName) {
		return SETTINGS.getProperty(appName, "SHA1");
	}

	/** alg: 1 SHA1, 2 SHA256, otherwise the application's setting */
	public byte[] BJS_HashFile(long alg, String path) throws HashException {
		try (InputStream in = new FileInputStream(path)) {
			return BJS_HashFile(alg, in);
		} catch (IOException e) {
			errorlog("Exception in hashing file " + path, e);
			throw new HashException("Exception in hashing file " + path);
		}
	}

	public byte[] BJS_HashFile(long alg, InputStream in) throws HashException {
		String name = alg == 1 ? "SHA1" : alg == 2 ? "SHA256" : getHashAlg(applicationName);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA256".equals(name) ? "SHA-256" : "SHA-1");
			byte[] buf = new byte[8192];
			for (int len; (len = in.read(buf)) != -1;) {
				md.update(buf, 0, len);
			}
			return md.digest();
		} catch (Exception e) {
			errorlog("Exception in hashing", e);
			throw new HashException("Exception in hashing: " + e);
		}
	}
}
