// Stand-in for the vendor's software security layer: SM3 with the signer's Z value, SM2 verification with a bare
// public key (X||Y) (the software SM2Algorithm does the work), and the JSON answer of a signature check.
package xjyb.cn.org.bjca.security;

import xjyb.org.bjca.sm2soft.SM2Algorithm;

public class SecurityUtil {

	private static final SecurityUtil INSTANCE = new SecurityUtil();

	private final SM2Algorithm sm2 = SM2Algorithm.getInstance();

	public static SecurityUtil getInstance() {
		return INSTANCE;
	}

	public byte[] hash_byte(byte[] data, byte[] publicKey) {
		return sm2.sm3(data, publicKey, SM2Algorithm.DEFAULT_ID);
	}

	public boolean verifySignedDataByPubKey(byte[] publicKey, byte[] toBeSigned, byte[] signature) {
		return sm2.verify(hash_byte(toBeSigned, publicKey), publicKey, signature);
	}

	/**
	 * @param message an error message, or null
	 * @param signInfo the JSON array of the signers' information
	 * @return {"code":…,"result":…,"message":…,"signInfo":[…]}
	 */
	public String jointVerifyCounterSignRetStr(String message, int code, String signInfo, boolean result) {
		return "{\"code\":" + code + ",\"result\":" + result + ",\"message\":"
				+ (message == null ? "null" : "\"" + message.replace("\"", "'") + "\"") + ",\"signInfo\":" + signInfo + "}";
	}
}
