// Stand-in for the vendor's security engine: here only the holder of the signing certificate that
// SecurityEngineDeal configures (the key stays with SecurityEngineDeal).
package xjyb.cn.org.bjca.java.security;

import java.util.Base64;

public class SecurityEngine {

	private final byte[] signCert;

	/** @param signCert the signing certificate, DER */
	public SecurityEngine(byte[] signCert) {
		this.signCert = signCert;
	}

	/** @return the signing certificate, Base64 of its DER */
	public String getSignCertString() {
		return Base64.getEncoder().encodeToString(signCert);
	}
}
