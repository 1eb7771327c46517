// Stand-in for the vendor's hash utility. Each application's hash algorithm comes from the settings file
// xjyb-hash.properties on the class path: lines "<application name>=SHA1" or "=SHA256"; unlisted: SHA1.
package xjyb.cn.org.bjca.utils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import xjyb.cn.org.bjca.exception.HashException;
import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.org.bjca.asn1.x509.X509CertificateStructure;
import xjyb.org.bjca.sm2soft.SM2Algorithm;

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

	/** @return 1 (SHA1) or 2 (SHA256), as set for the application */
	public static long getHashAlgLong(String appName) {
		return "SHA256".equals(getHashAlg(appName)) ? 2 : 1;
	}

	/**
	 * @param alg "SHA1", "SHA256" or "SM3"
	 * @param cert for SM3: the signer's certificate, whose public key goes into the hash (Z value, default ID); or null
	 */
	public static byte[] hash(String alg, byte[] data, X509CertificateStructure cert) {
		if ("SM3".equals(alg)) {
			byte[] point = cert == null ? null : cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			return SM2Algorithm.getInstance().sm3(data,
					point == null ? null : java.util.Arrays.copyOfRange(point, 1, point.length), SM2Algorithm.DEFAULT_ID);
		}
		try {
			return MessageDigest.getInstance("SHA256".equals(alg) ? "SHA-256" : "SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** alg: 1 SHA1, 2 SHA256, otherwise the application's setting */
	public byte[] BJS_HashBytes(long alg, byte[] data) throws HashException {
		return BJS_HashFile(alg, new ByteArrayInputStream(data));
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

	/** hash with the application's algorithm */
	public byte[] hashByInputStream(InputStream in) throws HashException {
		return BJS_HashFile(0, in);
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
